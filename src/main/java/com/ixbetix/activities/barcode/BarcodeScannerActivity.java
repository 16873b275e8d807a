package com.ixbetix.activities.barcode;

import android.content.Intent;
import android.os.Bundle;

import com.ixbetix.activities.HomeBackButtonActivity;

import device.camera.BarcodeCameraView;

/**
 * Shows the camera while resumed and returns the first barcode it reads as "scannedBarcode" with
 * RESULT_OK. Leaving without a read returns RESULT_CANCELED.
 */
public class BarcodeScannerActivity extends HomeBackButtonActivity implements BarcodeCameraView.OnBarcodeReadListener {
    private BarcodeCameraView mCameraView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCameraView = new BarcodeCameraView(this);
        setContentView(mCameraView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mCameraView.start(this);
    }

    @Override
    protected void onPause() {
        mCameraView.stop();
        super.onPause();
    }

    @Override
    public void onBarcodeRead(String barcode) {
        Intent data = new Intent();
        data.putExtra("scannedBarcode", barcode);
        setResult(RESULT_OK, data);
        finish();
    }
}
