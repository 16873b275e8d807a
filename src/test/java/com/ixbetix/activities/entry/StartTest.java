package com.ixbetix.activities.entry;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ixbetix.activities.privacy.ProminentDisclosureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherLeadsToTheDisclosureScreen() {
        EntryLoadingActivity entry = Robolectric.buildActivity(EntryLoadingActivity.class).setup().get();
        Intent next = shadowOf(entry).getNextStartedActivity();
        assertEquals(ProminentDisclosureActivity.class.getName(), next.getComponent().getClassName());
    }
}
