package com.taltetor.ems_grocery_shopping.datasource.network.async;

import android.os.AsyncTask;

import com.taltetor.ems_grocery_shopping.api.EMSAPI;
import com.taltetor.ems_grocery_shopping.constants.ErrorConstants;
import com.taltetor.ems_grocery_shopping.datasource.network.boss.Boss;
import com.taltetor.ems_grocery_shopping.datasource.network.http.HttpClient;
import com.taltetor.ems_grocery_shopping.datasource.network.http.HttpResponse;
import com.taltetor.ems_grocery_shopping.public_api.EMSMessage;
import com.taltetor.ems_grocery_shopping.utility.JSON;

import java.util.ArrayList;

/**
 * Sends a list of boss requests on a background thread so that the UI is not blocked.
 * @see BossArgs
 */
@SuppressWarnings({"WeakerAccess", "JavadocReference"})
public class BossUploader extends AsyncTask<String, Void, Void> {
    private ArrayList<JSON> requests;
    private String bossUrl;
    private ArrayList<BossArgs> results= new ArrayList<>();
    private Callback callback;

    // base constructor
    public BossUploader(String url, ArrayList<JSON> postData, Callback callback) {
        super();
        this.bossUrl= url;
        this.requests= postData;
        this.callback= callback;
    }

    private EMSMessage getMessage(int code) {
        ErrorConstants errors= new ErrorConstants();
        return errors.getMessage(code);
    }

    // Never throws: every outcome is recorded on bossArgs, so one failed request does not stop the
    // rest. Always sends a POST without gzip.
    private void sendToBoss(BossArgs bossArgs) {
        HttpResponse httpResponse;
        if (EMSAPI.isInternetConnected()) {
            try {
                // build request and send
                HttpClient client= new HttpClient();
                httpResponse= client.execute(Boss.getHttpPostBossRequest(bossArgs.getBossApiEndPoint(), bossArgs.getJsonPostData().toString(), false));
                int status= httpResponse.getStatusCode();
                if (status == -1) {
                    bossArgs.setErrorMessage(getMessage(0));
                }
                else {
                    String contentAsString= httpResponse.getContentAsString();
                    JSON jsonResults = new JSON(contentAsString);
                    bossArgs.setStatusCode(status);
                    bossArgs.setJsonResults(jsonResults);
                }

            } catch (Exception e) {
                e.printStackTrace();
                bossArgs.setErrorMessage(getMessage(3));
            }
        }
        else {
            bossArgs.setErrorMessage(getMessage(3));
        }
    }

    // Must be executed in a background thread
    @Override protected Void doInBackground(String... urls) {
        // Each entry is added to results before it is sent, so results keeps one BossArgs per
        // request, in request order, including failures. An empty list yields an empty results
        // list, and a null list throws.
        for (JSON json : this.requests) {
            BossArgs bossArgs = new BossArgs();
            bossArgs.setBossApiEndPoint(this.bossUrl);
            bossArgs.setJsonPostData(json);
            this.results.add(bossArgs);
            this.sendToBoss(bossArgs);
        }
        return null;
    }

    // Perform the callback notification in the main thread
    @Override protected void onPostExecute(Void aVoid) {
        // Failed entries are the ones whose jsonResults is null and whose errorMessage is set.
        if (this.callback != null) {
            this.callback.onBossUploadComplete(this.results);
        }
    }

    /**
     * Use this when you want to run the thread pool
     */
    public void runThread() {
        this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Runs the requests on the calling thread.
     */
    public void runWithoutThread() {
        // Runs every request, but onBossUploadComplete is not called because onPostExecute is
        // skipped.
        this.doInBackground();
    }

    /**
     * Called once all boss uploads have been attempted
     */
    public interface Callback {
        void onBossUploadComplete(ArrayList<BossArgs> results);
    }
}
