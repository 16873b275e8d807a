/*
 * Sends one JSON request to a boss endpoint off the main thread and reports back through Callback.
 * The constructor stores the URL and body in a BossArgs. doInBackground fills that BossArgs with
 * either parsed results and status, or error message 3. onPostExecute then reads it on the main
 * thread to choose between the success and failure callbacks. onBossDownloadProcess fires from
 * inside doInBackground, so it runs on the worker thread before the main-thread callback.
 */
package com.taltetor.ems_grocery_shopping.datasource.network.async;

import android.os.AsyncTask;

import com.taltetor.ems_grocery_shopping.api.EMSAPI;
import com.taltetor.ems_grocery_shopping.constants.ErrorConstants;
import com.taltetor.ems_grocery_shopping.datasource.network.boss.Boss;
import com.taltetor.ems_grocery_shopping.datasource.network.http.HttpClient;
import com.taltetor.ems_grocery_shopping.datasource.network.http.HttpResponse;
import com.taltetor.ems_grocery_shopping.public_api.EMSMessage;
import com.taltetor.ems_grocery_shopping.utility.JSON;

/**
 * Make a boss call on a background thread so that the UI is not blocked.
 *
 * @see BossArgs
 */
@SuppressWarnings({"WeakerAccess", "JavadocReference"})
public class BossDownloader extends AsyncTask<String, Void, Void> {
    private BossArgs bossArgs;
    private Callback callback;
      private boolean gzip;
       // Chooses GET (true) or POST request building in doInBackground; it starts true and is
       // passed on to the GET builder.
       private boolean isServerLessEndPoint=true;

    // base constructor
    public BossDownloader(String url, JSON postData, Callback callback) {
        super();
        this.bossArgs= new BossArgs();
        this.bossArgs.setBossApiEndPoint(url);
        this.bossArgs.setJsonPostData(postData);
        this.callback= callback;
    }

    // A new ErrorConstants maps a numeric code to its message; every failure path in this class
    // passes 3.
    private EMSMessage getMessage(int code) {
        ErrorConstants errors= new ErrorConstants();
        return errors.getMessage(code);
    }

    // Must be executed in a background thread
    @Override protected Void doInBackground(String... requests) {
        // With no connection, no request is made and only the error message is set, which sends
        // onPostExecute to the failure callback.
        if (EMSAPI.isInternetConnected()) {
            try {
                HttpClient client= new HttpClient();
                HttpResponse response;

             if(isServerLessEndPoint) {
                 response = client.execute(Boss.getHttpGetBossRequest(this.bossArgs.getBossApiEndPoint(), this.bossArgs.getJsonPostData().toString(), gzip,isServerLessEndPoint));
             }else{
                 response = client.execute(Boss.getHttpPostBossRequest(this.bossArgs.getBossApiEndPoint(), this.bossArgs.getJsonPostData().toString(), gzip));
             }


                int status= response.getStatusCode();
                // A status of -1 is handled as no usable response: results stay null, so
                // onPostExecute reports failure.
                if (status == -1) {
                    this.bossArgs.setErrorMessage(getMessage(3));
                }else{
                    String contentAsString= response.getContentAsString();
                    JSON jsonResults = new JSON(contentAsString);
                    this.bossArgs.setJsonResults(jsonResults);
                    this.bossArgs.setStatusCode(status);
                    if (callback!= null) {
                        callback.onBossDownloadProcess(status,jsonResults);
                    }

                }

            } catch (Exception e) {
                // Any exception, such as a body the JSON constructor rejects, leaves results
                // unset, so onPostExecute reports failure with error 3.
                e.printStackTrace();
                this.bossArgs.setErrorMessage(getMessage(3));
            }
        }
        else {
            this.bossArgs.setErrorMessage(getMessage(3));
        }
        return null;
    }

    // Perform the callback notification in the main thread
    @Override protected void onPostExecute(Void aVoid) {
        if (callback != null) {
            // Success depends only on whether results were parsed, not on the status value, so a
            // 500 with a JSON body still reaches onBossDownloadSuccess.
            if (this.bossArgs.getJsonResults() != null) {

                callback.onBossDownloadSuccess(this.bossArgs.getStatusCode(), this.bossArgs.getJsonResults());
            }
            else {
                // The exception argument is always null here; the cause is only printed in
                // doInBackground.
                callback.onBossDownloadFailure(bossArgs.getErrorMessage(),null);
            }
        }
    }

    public BossArgs getBossArgs() {
        return bossArgs;
    }

    /**
     * Use this when you want to run the thread pool
     */
    public void runThread() {
        // Runs on the shared AsyncTask thread pool, so several downloads can run in parallel
        // instead of in execute's serial order.
        this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Runs the request on the calling thread.
     */
    public void runWithoutThread() {
        // Calling doInBackground directly skips onPostExecute, so only onBossDownloadProcess is
        // notified on this path; the outcome must be read from getBossArgs.
        this.doInBackground();
    }


    // Must be set before running, because it is read when the request is built.
    public void setGzip(boolean gzip) {
        this.gzip = gzip;
    }

    /**
     * On boss download success and failures, do something here
     */
    public interface Callback {
        void onBossDownloadSuccess(int statusCode,JSON json);
        void onBossDownloadFailure(EMSMessage error, Exception t);
        void onBossDownloadProcess(int statusCode, JSON json);
    }
}
