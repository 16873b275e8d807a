/*
 * Inflates every layout XML file found under the source res/layout directory with a LayoutInflater
 * themed with AppTheme, and checks that none fails. Each file name is mapped to its R.layout id by
 * reflection. Failures are collected instead of thrown, so one run reports every broken layout
 * with its innermost cause.
 */
package com.ixbetix;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the manifest's SharedWebViewApplication is not in the build yet
public class LayoutInflationTest {

    @Test
    public void everyLayoutOfTheAppInflatesInTheAppTheme() throws Exception {
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        String[] files = new File("src/main/res/layout").list();
        // File.list gives no fixed order, so sorting keeps the failure report in name order from
        // run to run.
        Arrays.sort(files);
        List<String> failures = new ArrayList<>();
        for (String file : files) {
            String name = file.replace(".xml", "");
            try {
                // A file with no matching R.layout field fails here too. The FrameLayout parent
                // lets the root's layout params be resolved, and false keeps the view unattached.
                inflater.inflate(R.layout.class.getField(name).getInt(null), new FrameLayout(context), false);
            } catch (Exception | LinkageError e) {
                Throwable cause = e;
                while (cause.getCause() != null) cause = cause.getCause();
                failures.add(name + ": " + cause);
            }
        }
        // The message reads, for example, "2 of 40 layouts fail:" followed by one name and cause
        // per line.
        assertTrue(failures.size() + " of " + files.length + " layouts fail:\n" + String.join("\n", failures), failures.isEmpty());
    }
}
