// Stands in for the GIF library's native decoder (GifInfoHandle's native methods), as a Robolectric shadow of GifInfoHandle:
// no native library is loaded; a GIF opened from a stream answers with its real size and frame count read from its bytes,
// and each frame drawn is its first frame, decoded by BitmapFactory.
package standin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Implements(className = "pl.droidsonroids.gif.GifInfoHandle", isInAndroidSdk = false)
public class Gif {
    private static final Map<Long, byte[]> OPEN = new ConcurrentHashMap<>();

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static long openStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        long ptr = OPEN.size() + 1L;
        OPEN.put(ptr, out.toByteArray());
        return ptr;
    }

    @Implementation
    protected static int getWidth(long ptr) {
        byte[] b = OPEN.get(ptr);
        return (b[6] & 0xff) | (b[7] & 0xff) << 8;
    }

    @Implementation
    protected static int getHeight(long ptr) {
        byte[] b = OPEN.get(ptr);
        return (b[8] & 0xff) | (b[9] & 0xff) << 8;
    }

    /** Counts the image descriptors, walking the GIF's blocks. */
    @Implementation
    protected static int getNumberOfFrames(long ptr) {
        byte[] b = OPEN.get(ptr);
        int i = 13 + ((b[10] & 0x80) != 0 ? 3 << ((b[10] & 7) + 1) : 0), frames = 0;
        while (i < b.length && b[i] != 0x3B) {
            if (b[i] == 0x2C) {
                frames++;
                i += 10 + ((b[i + 9] & 0x80) != 0 ? 3 << ((b[i + 9] & 7) + 1) : 0) + 1;
            } else {
                i += 2;
            }
            while (i < b.length && b[i] != 0) {
                i += (b[i] & 0xff) + 1;
            }
            i++;
        }
        return frames;
    }

    @Implementation
    protected static long renderFrame(long ptr, Bitmap frame) {
        byte[] b = OPEN.get(ptr);
        new Canvas(frame).drawBitmap(BitmapFactory.decodeByteArray(b, 0, b.length), 0, 0, null);
        return -1;
    }
}
