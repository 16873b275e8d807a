/*
 * Builds signed JSON HTTP requests for the grocery API and runs downloads either on a thread or
 * synchronously. Each request carries a Date header and an Authorization header of the form
 * "apiKey:signature", where the signature is a Base64 HMAC-SHA256. The original scheme signs the
 * body plus that same date string, using the decrypted API key and secret. The V2 scheme, used
 * only by GET, signs just the date with the stored secret and sends no body. Decryption goes
 * through one lazily created Cryptographer shared by all callers. Subclasses hand a BossDownloader
 * to runDownloader, which stores its result in bossArgs only when the run is not threaded.
 */
package com.taltetor.ems_grocery_shopping.datasource.network.boss;

import android.util.Base64;

import com.taltetor.ems_grocery_shopping.datasource.network.async.BossArgs;
import com.taltetor.ems_grocery_shopping.datasource.network.async.BossDownloader;
import com.taltetor.ems_grocery_shopping.datasource.network.http.HttpGet;
import com.taltetor.ems_grocery_shopping.datasource.network.http.HttpPost;
import com.taltetor.ems_grocery_shopping.public_api.EMSGroceryConnect;
import com.taltetor.ems_grocery_shopping.utility.Cryptographer;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

@SuppressWarnings("UnusedDeclaration")
public abstract class Boss {
    /**
     * Shared across all instances and static helpers; created on the first decrypt call rather
     * than at class load.
     */
    private static Cryptographer cryptographer;
    /**
     * Filled only by a non-threaded runDownloader; after a threaded run it keeps its previous
     * value, which is null on a fresh instance.
     */
    protected BossArgs bossArgs;

    protected boolean runInThread;

    public Boss(boolean runInThread) {
        this.runInThread = runInThread;
    }

    public static String decrypt(String value) {
        if(cryptographer == null) {
            cryptographer = new Cryptographer();
        }

        return cryptographer.decrypt(value, "YOUR_DECRYPTION_KEY");
    }

    @SuppressWarnings({"SameParameterValue"})
    private static String generateHMac(String key, String data, String algorithm) {
        SecretKeySpec mac_key = new SecretKeySpec(key.getBytes(), algorithm);
        Mac mac;
        String digest = "";
        try {
            mac = Mac.getInstance(algorithm);
            mac.init(mac_key);
            byte[] hmacBinString = mac.doFinal(data.getBytes());
            digest = new String(Base64.encode(hmacBinString, Base64.NO_WRAP));
        } catch (InvalidKeyException e1) {
            throw new IllegalArgumentException("invalid secret key provided (key not printed for security reasons!)");
        } catch (NoSuchAlgorithmException e1) {
            throw new IllegalStateException("the system doesn't support algorithm " + algorithm, e1);
        }

        return digest;
    }

    /**
     * Original-scheme signature over the body followed by the date. For example, body {"u":"a\/b"}
     * and date "Mon, 01 ..." sign {"u":"a/b"}Mon, 01 ..., because JSON-escaped slashes are turned
     * back into plain ones first.
     */
    private static String getBossSignature(String date, String body) {
        String signedData = body.replace("\\/", "/") + date;
        return generateHMac(decrypt(EMSGroceryConnect.getConfiguration().getApiSecret()), signedData, "HmacSHA256");
    }

    /**
     * V2 uses the configured secret as stored, without decrypt, and signs only the date string.
     */
    public static String getBossSignatureV2(String date) {
        return generateHMac(EMSGroceryConnect.getConfiguration().getApiSecret(), date, "HmacSHA256");
    }

    /**
     * useGzip is not read here. The date is formatted once, in the device's default time zone, and
     * that one string is used for both the Date header and the signature, so the two always agree.
     */
    public static HttpGet getHttpGetBossRequest(String resource, String body, boolean useGzip, boolean useSignatureV2) {
        HttpGet httpGetRequest = new HttpGet(resource);

        Date today = new Date();
        String date;
        DateFormat dateFormat;
        dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss ZZZZ", Locale.US);
        dateFormat.setCalendar(Calendar.getInstance());
        date = dateFormat.format(today);

        // All headers are set before the body is written, because writing the body opens the
        // connection's output stream and HttpURLConnection refuses new request properties after
        // that.
        httpGetRequest.setContentType("application/json");

        // add header
        httpGetRequest.setHeader("Content-Type", "application/json");
        httpGetRequest.setHeader("Date", date);
        if (useSignatureV2) {
            String signature = getBossSignatureV2(date);
            httpGetRequest.setHeader("Authorization", EMSGroceryConnect.getConfiguration().getApiKey() + ":" + signature);
        } else {
            String signature = getBossSignature(date, body);
            httpGetRequest.setHeader("Authorization", decrypt(EMSGroceryConnect.getConfiguration().getApiKey()) + ":" + signature);
        }

        // add body
        if (!useSignatureV2) httpGetRequest.setBody(body);

        return httpGetRequest;
    }

    /**
     * Always uses the original signature scheme. The date is formatted in GMT, so the signed Date
     * value does not depend on the device's time zone.
     */
    public static HttpPost getHttpPostBossRequest(String resource, String body, @SuppressWarnings("SameParameterValue") boolean useGzip) {
        HttpPost httpPostRequest = new HttpPost(resource);

        Date today = new Date();
        String date;
        DateFormat dateFormat;
        dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
        dateFormat.setCalendar(Calendar.getInstance(new SimpleTimeZone(0, "GMT")));
        date = dateFormat.format(today);

        httpPostRequest.setContentType("application/json");

        // add header
        httpPostRequest.setHeader("Content-Type", "application/json");
        httpPostRequest.setHeader("Date", date);
        String signature = getBossSignature(date, body);
        httpPostRequest.setHeader("Authorization", decrypt(EMSGroceryConnect.getConfiguration().getApiKey())+":"+signature);

        // Asking for gzip is what makes HttpResponse see a gzip content encoding and inflate the
        // body.
        if (useGzip) {
            httpPostRequest.setHeader("Accept-Encoding", "gzip");
        }

        // add body
        httpPostRequest.setBody(body);

        return httpPostRequest;
    }

    /**
     * In threaded mode the result is not copied here, so callers must get it from the downloader
     * or its callback.
     */
    protected void runDownloader(BossDownloader bossDownloader) {
        if (runInThread) {
            bossDownloader.runThread();
        } else {
            bossDownloader.runWithoutThread();
            bossArgs = bossDownloader.getBossArgs();
        }
    }

    /**
     * Returns null until a non-threaded runDownloader has completed.
     */
    public BossArgs getBossArgs() {
        return bossArgs;
    }
}
