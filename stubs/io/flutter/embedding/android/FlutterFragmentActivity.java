// Stands in for the Flutter embedding's FlutterFragmentActivity (io.flutter.embedding.android): a host that creates its engine and lets the subclass configure it; no Flutter UI runs here.
package io.flutter.embedding.android;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterFragmentActivity extends FragmentActivity {

    private FlutterEngine mFlutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFlutterEngine = new FlutterEngine(this);
        configureFlutterEngine(mFlutterEngine);
    }

    /** Where the subclass registers its platform channels on the engine's messenger. */
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    /** The engine, so that code standing in for the Dart side can reach its messenger. */
    public FlutterEngine getFlutterEngine() {
        return mFlutterEngine;
    }
}
