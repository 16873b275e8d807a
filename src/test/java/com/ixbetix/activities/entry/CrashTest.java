/*
 * Robolectric tests of the app's crash and restart handling, with the crash library's process kill
 * replaced by CrashProcess, so it throws CrashProcess.Ended instead of exiting. The first test
 * installs the library's init provider as the manifest would, sends an exception to the default
 * uncaught-exception handler, and checks the error screen that handler starts. The second clears
 * the shared web view and expects the main screen to end the process and restart into the entry
 * screen. The third checks that log lines kept while the app was hidden reach the crash-reporting
 * log tag once the user moves on.
 */
package com.ixbetix.activities.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.view.View;
import android.widget.Button;

import cat.ereza.customactivityoncrash.provider.CaocInitProvider;

import com.ixbetix.R;
import com.ixbetix.SharedWebViewApplication;
import com.ixbetix.SignedIn;
import com.ixbetix.activities.ErrorActivity;
import com.ixbetix.activities.MainTabActivity;
import com.ixbetix.activities.drawer.ConcreteDrawerActivity;
import com.ixbetix.models.ETMUserProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.stream.Collectors;

/**
 * instrumentedPackages makes Robolectric instrument the crash library's classes, which it needs
 * before the CrashProcess shadow can replace their static method.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CrashProcess.class, instrumentedPackages = "cat.ereza.customactivityoncrash")
public class CrashTest {

    @Test
    public void aCrashShowsTheErrorScreenWhoseButtonClosesTheApp() {
        // as Android installs the providers that the manifest declares, before any screen
        ProviderInfo crashProvider = RuntimeEnvironment.getApplication().getPackageManager().resolveContentProvider("com.ixbetix.customactivityoncrashinitprovider", 0);
        Robolectric.setupContentProvider(CaocInitProvider.class, crashProvider.authority);
        SignedIn.freeUser();
        // Ended shows that the handler reached the process kill; the activity it started before
        // that is read from the application next.
        assertThrows(CrashProcess.Ended.class, () -> Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom")));

        Intent error = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ErrorActivity.class.getName(), error.getComponent().getClassName());
        // Robolectric does not launch started activities, so the error screen is built from the
        // recorded intent.
        ErrorActivity screen = Robolectric.buildActivity(ErrorActivity.class, error).setup().get();
        // With the details button hidden and the restart button labelled to close the app, a tap
        // must end the process and finish the screen.
        assertEquals(View.GONE, screen.findViewById(cat.ereza.customactivityoncrash.R.id.customactivityoncrash_error_activity_more_info_button).getVisibility());
        Button close = screen.findViewById(cat.ereza.customactivityoncrash.R.id.customactivityoncrash_error_activity_restart_button);
        assertEquals(screen.getString(cat.ereza.customactivityoncrash.R.string.customactivityoncrash_error_activity_close_app), close.getText().toString());
        assertThrows(CrashProcess.Ended.class, close::performClick);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aScreenOpenedAfterTheProcessLostItsPageRestartsIntoTheStart() {
        Activity planner = SignedIn.freeUser();
        // Clearing the static shared web view puts the app in the state of a process that lost it;
        // creating the main screen must then end the process and start the entry screen.
        ReflectionHelpers.setStaticField(SharedWebViewApplication.class, "sharedWebView", null);
        assertThrows(CrashProcess.Ended.class, () -> Robolectric.buildActivity(MainTabActivity.class, planner.getIntent()).create());
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EntryLoadingActivity.class.getName(), restart.getComponent().getClassName());
    }

    @Test
    public void theLogKeptWhileTheAppWasHiddenGoesToCrashReportingOnReturn() throws Exception {
        Activity planner = SignedIn.freeUser();
        planner.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        SignedIn.drawer(planner, R.id.drawerUpdateWeight, ConcreteDrawerActivity.class);

        String reported = ShadowLog.getLogsForTag("Crashlytics").stream().map(l -> l.msg).collect(Collectors.joining("|"));
        // Log messages are joined with '|'. The pattern needs a message that starts with 'Stored
        // log: ' and has exactly two lines, one ending 'Application is active:false' and one
        // naming TRIM_MEMORY_UI_HIDDEN, followed at once by a 'user id: ' message with the shared
        // profile's id; (?s) lets .* span newlines.
        assertTrue(reported, reported.matches("(?s).*\\|Stored log: [^\\n|]*Application is active:false\\n[^\\n|]*TRIM_MEMORY_UI_HIDDEN[^\\n|]*\\n\\|user id: " + ETMUserProfile.getSharedProfile().userId + "\\|.*"));
        String kept = new String(Files.readAllBytes(new File(planner.getFilesDir(), "etm_log.txt").toPath()));
        // The kept log file must now hold just one line, ending 'Application is active:true'.
        assertTrue(kept.matches("[^\\n]*Application is active:true\\n"));
    }
}
