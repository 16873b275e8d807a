// Stand-in for the device camera with its barcode reader, which this machine lacks: a preview view that, while started, hands each code held up to it (show) to its listener on the main thread.
package device.camera;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class BarcodeCameraView extends View {

    public interface OnBarcodeReadListener {
        void onBarcodeRead(String barcode);
    }

    private static BarcodeCameraView sStarted;
    private OnBarcodeReadListener mListener;

    public BarcodeCameraView(Context context) {
        super(context);
    }

    public void start(OnBarcodeReadListener listener) {
        mListener = listener;
        sStarted = this;
    }

    public void stop() {
        if (sStarted == this) {
            sStarted = null;
        }
        mListener = null;
    }

    /**
     * Holds a barcode up to the started camera. False when no camera is started.
     */
    public static boolean show(final String barcode) {
        final BarcodeCameraView camera = sStarted;
        if (camera == null) {
            return false;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (camera.mListener != null) {
                    camera.mListener.onBarcodeRead(barcode);
                }
            }
        });
        return true;
    }
}
