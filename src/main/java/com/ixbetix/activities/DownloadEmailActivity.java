package com.ixbetix.activities;

import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.ixbetix.AppHelpers;
import com.ixbetix.AppServerUrl;
import com.ixbetix.fragments.WebViewFragment;

import java.util.Date;

/**
 * Shows the app site's page for downloading or e-mailing the grocery list ("groceries" extra true)
 * or the meal plan. The optional "start" and "end" dates go along as yyyy-MM-dd parameters.
 */
public class DownloadEmailActivity extends SingleFragmentHomeBackButtonActivity {

    @Override
    protected Fragment getContentFragment() {
        boolean groceries = getIntent().getBooleanExtra("groceries", false);
        Date start = (Date) getIntent().getSerializableExtra("start");
        Date end = (Date) getIntent().getSerializableExtra("end");

        Uri.Builder url = Uri.parse(AppServerUrl.getAppBaseUrl()
                + (groceries ? "groceries/download-email/" : "plan/download-email/")).buildUpon();
        if (start != null) {
            url.appendQueryParameter("start", AppHelpers.getDateStringWithDashes(start));
        }
        if (end != null) {
            url.appendQueryParameter("end", AppHelpers.getDateStringWithDashes(end));
        }
        return WebViewFragment.newInstance(url.build().toString());
    }
}
