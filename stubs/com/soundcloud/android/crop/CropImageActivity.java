// Stands in for android-crop's CropImageActivity: shows the centred crop of the picture at the aspect and max size, and writes it to the output Uri on Done.
package com.soundcloud.android.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    private static final String TAG = "CropImageActivity";
    private Bitmap mCropped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCropped = crop();
        if (mCropped == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        ImageView image = new ImageView(this);
        image.setImageBitmap(mCropped);
        Button cancel = new Button(this);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        Button done = new Button(this);
        done.setText(android.R.string.ok);
        done.setOnClickListener(v -> save());

        LinearLayout buttons = new LinearLayout(this);
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(done, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(buttons);
        setContentView(root);
    }

    /**
     * The largest centred rectangle of the aspect, scaled down to fit the max size. For example a 4000x2000 picture
     * at 4:3 and at most 1200x900 gives its middle 2666x2000, written as 1200x900. Null when the picture can't be read.
     */
    private Bitmap crop() {
        int aspectX = getIntent().getIntExtra(Crop.EXTRA_ASPECT_X, 0);
        int aspectY = getIntent().getIntExtra(Crop.EXTRA_ASPECT_Y, 0);
        int maxX = getIntent().getIntExtra(Crop.EXTRA_MAX_X, 0);
        int maxY = getIntent().getIntExtra(Crop.EXTRA_MAX_Y, 0);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(options);
        if (options.outWidth <= 0) {
            return null;
        }
        // decode at the smallest power-of-two reduction that still covers the max size
        int sample = 1;
        while (maxX > 0 && maxY > 0 && options.outWidth / (sample * 2) >= maxX && options.outHeight / (sample * 2) >= maxY) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap source = decode(options);
        if (source == null) {
            return null;
        }

        int width = source.getWidth();
        int height = source.getHeight();
        int cropWidth = width;
        int cropHeight = height;
        // The crop is always this centred rectangle and the picture's EXIF rotation is not
        // applied; android-crop's activity instead lets the user move and resize the crop area
        // before Done and turns the picture upright from its EXIF orientation.
        if (aspectX > 0 && aspectY > 0) {
            if ((long) width * aspectY > (long) height * aspectX) {
                cropWidth = height * aspectX / aspectY;
            } else {
                cropHeight = width * aspectY / aspectX;
            }
        }
        float scale = 1f;
        if (maxX > 0 && maxY > 0) {
            scale = Math.min(1f, Math.min((float) maxX / cropWidth, (float) maxY / cropHeight));
        }
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        return Bitmap.createBitmap(source, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight, matrix, true);
    }

    private Bitmap decode(BitmapFactory.Options options) {
        try (InputStream in = getContentResolver().openInputStream(getIntent().getData())) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "reading " + getIntent().getData(), e);
            return null;
        }
    }

    private void save() {
        Uri output = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = getContentResolver().openOutputStream(output)) {
            mCropped.compress(Bitmap.CompressFormat.PNG, 100, out);
            setResult(RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "writing " + output, e);
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
