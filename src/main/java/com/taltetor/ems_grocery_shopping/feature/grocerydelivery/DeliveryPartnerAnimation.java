/*
 * Plays a looping frame animation in an ImageView, stepping through 32 PNG drawables every 100 ms.
 * Each tick becomes a frame index, and that frame's raw bytes are read from resources once and
 * kept in RAW_PNG_DATA. The bytes are decoded to a Bitmap before the main-thread hop, and a copy
 * of it is shown on the main thread. start and stop wrap one Rx subscription, and the activity
 * pairs them in onResume and onPause.
 */
package com.taltetor.ems_grocery_shopping.feature.grocerydelivery;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.Log;
import android.widget.ImageView;

import com.taltetor.ems_grocery_shopping.R;
import com.taltetor.ems_grocery_shopping.api.GroceryDeliveryAPI;
import com.taltetor.ems_grocery_shopping.api.delivery.DeliveryPartner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class DeliveryPartnerAnimation {

    private static final String TAG = "InstacartAnimation";
    /**
     * Per-frame cache of undecoded PNG bytes, indexed like PNG_RESOURCES, where a null slot means
     * the frame has not been read yet. PNG_RESOURCES is static, so its length is known before this
     * instance field is built.
     */
    private final byte[][] RAW_PNG_DATA = new byte[PNG_RESOURCES.length][];
    /**
     * Scratch buffer reused by every streamToByteArray call, so each read takes at most 1024
     * bytes.
     */
    private final byte[] buff = new byte[1024];
    final private Resources resources;
    final private ImageView imageView;
    private static final int[] PNG_RESOURCES= new int[]{
            R.drawable.grocery_bag_animation_0000,
            R.drawable.grocery_bag_animation_0001,
            R.drawable.grocery_bag_animation_0002,
            R.drawable.grocery_bag_animation_0003,
            R.drawable.grocery_bag_animation_0004,
            R.drawable.grocery_bag_animation_0005,
            R.drawable.grocery_bag_animation_0006,
            R.drawable.grocery_bag_animation_0007,
            R.drawable.grocery_bag_animation_0008,
            R.drawable.grocery_bag_animation_0009,
            R.drawable.grocery_bag_animation_0010,
            R.drawable.grocery_bag_animation_0011,
            R.drawable.grocery_bag_animation_0012,
            R.drawable.grocery_bag_animation_0013,
            R.drawable.grocery_bag_animation_0014,
            R.drawable.grocery_bag_animation_0015,
            R.drawable.grocery_bag_animation_0016,
            R.drawable.grocery_bag_animation_0017,
            R.drawable.grocery_bag_animation_0018,
            R.drawable.grocery_bag_animation_0019,
            R.drawable.grocery_bag_animation_0020,
            R.drawable.grocery_bag_animation_0021,
            R.drawable.grocery_bag_animation_0022,
            R.drawable.grocery_bag_animation_0023,
            R.drawable.grocery_bag_animation_0024,
            R.drawable.grocery_bag_animation_0025,
            R.drawable.grocery_bag_animation_0026,
            R.drawable.grocery_bag_animation_0027,
            R.drawable.grocery_bag_animation_0028,
            R.drawable.grocery_bag_animation_0029,
            R.drawable.grocery_bag_animation_0030,
            R.drawable.grocery_bag_animation_0031
    };
    private Subscription sub;
    private DeliveryPartner partner;

    DeliveryPartnerAnimation(DeliveryPartner partner, Resources resources, ImageView imageView) {
        this.partner = partner;
        this.resources = resources;
        this.imageView = imageView;
    }

    private InputStream inputStream(int resId) {
        return resources.openRawResource(resId);
    }

    private byte[] read(int res) throws IOException {
        return streamToByteArray(inputStream(res));
    }

    /**
     * Copies the whole stream into memory and then closes it. The loop stops when read returns -1
     * at the end, so a 2500-byte resource takes three reads of 1024, 1024 and 452 bytes.
     */
    private byte[] streamToByteArray(InputStream stream) throws IOException {

        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();

        int bytesRead;
        while ((bytesRead = stream.read(buff, 0, buff.length)) > 0) {
            byteStream.write(buff, 0, bytesRead);
        }

        final byte[] result = byteStream.toByteArray();

        stream.close();

        return result;
    }


    public void start() {
        // The interval counts up from 0 until stop. Later operators move each decoded bitmap to
        // the main thread and drop bitmaps while the main thread lags, so a slow UI skips frames
        // instead of queueing them.
        sub = Observable.interval(100, TimeUnit.MILLISECONDS)
                .map(new Func1<Long, Bitmap>() {
                    @Override
                    public Bitmap call(Long input) {
                        // Tick numbers keep rising, and the modulo wraps them onto the 32 frames.
                        // Tick 33 shows frame 1, and one full loop lasts 3.2 s.
                        final int resId = (int) (input % PNG_RESOURCES.length);

                        // Only the raw bytes are cached, so a fresh Bitmap is decoded on every
                        // tick.
                        if (RAW_PNG_DATA[resId] == null)
                            try {
                                RAW_PNG_DATA[resId] = read(PNG_RESOURCES[resId]);
                            } catch (IOException e) {
                                Log.e(TAG, "IOException " + e);
                            }

                        return BitmapFactory.decodeByteArray(RAW_PNG_DATA[resId], 0,
                                RAW_PNG_DATA[resId].length);
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .onBackpressureDrop()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<Bitmap>() {
                    @Override
                    public void call(Bitmap bitmap) {
                        // A frame is shown only when the partner's small banner logo lookup
                        // returns a value above -1.
                        int logo = GroceryDeliveryAPI.getSmallBannerLogo(partner);
                        if (logo > -1) {

                            // A bitmap of the same size and config is filled by drawing the
                            // decoded frame at the origin, and that copy is what the ImageView
                            // receives.
                            Bitmap copyBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
                            Canvas canvas = new Canvas(copyBitmap);
                            canvas.drawBitmap(bitmap, 0, 0, null);

                            imageView.setImageBitmap(copyBitmap);
                        }
                    }
                })
                .subscribe();
    }

    /**
     * Does nothing when start has never run. Unsubscribing ends the ticks, so no further frames
     * are read or shown.
     */
    public void stop() {
        if (sub != null) {
            sub.unsubscribe();
        }
    }
}
