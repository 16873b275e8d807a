package com.ixbetix.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;
import cat.ereza.customactivityoncrash.config.CaocConfig;

/**
 * Crash screen named in the crash config. It uses the library's error layout with the configured
 * image; the config shows neither error details nor a restart button, so its one button closes
 * the app.
 */
public class ErrorActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(cat.ereza.customactivityoncrash.R.layout.customactivityoncrash_default_error_activity);

        final CaocConfig config = CustomActivityOnCrash.getConfigFromIntent(getIntent());

        if (config.getErrorDrawable() != null) {
            ImageView errorImage = findViewById(cat.ereza.customactivityoncrash.R.id.customactivityoncrash_error_activity_image);
            errorImage.setImageResource(config.getErrorDrawable());
        }

        findViewById(cat.ereza.customactivityoncrash.R.id.customactivityoncrash_error_activity_more_info_button).setVisibility(View.GONE);

        Button closeButton = findViewById(cat.ereza.customactivityoncrash.R.id.customactivityoncrash_error_activity_restart_button);
        closeButton.setText(cat.ereza.customactivityoncrash.R.string.customactivityoncrash_error_activity_close_app);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomActivityOnCrash.closeApplication(ErrorActivity.this, config);
            }
        });
    }
}
