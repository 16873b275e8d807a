/*
 * Uploads a string body to a given URL with an HTTP PUT on a background thread and reports the
 * result through Callback. doInBackground builds the request with getHttpPutRequest, sends it, and
 * treats any status other than 200 as an error. Both callbacks are called from doInBackground, so
 * they run on the worker thread. When there is no connection, neither callback is called.
 */
package com.taltetor.ems_grocery_shopping.datasource.network.async;

import android.os.AsyncTask;

import com.taltetor.ems_grocery_shopping.api.EMSAPI;
import com.taltetor.ems_grocery_shopping.datasource.network.http.HttpClient;
import com.taltetor.ems_grocery_shopping.datasource.network.http.HttpPut;
import com.taltetor.ems_grocery_shopping.datasource.network.http.HttpResponse;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;

public class FileUploader extends AsyncTask<Void, Void, Void> {

    private final String filePath;
    private final String content;
    private final String contentType;
    private final FileUploader.Callback callback;

    public FileUploader(String fileS3Path, String content , String contentType, FileUploader.Callback callback) {
        this.filePath = fileS3Path;
        this.content = content;
        this.contentType = contentType;
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Void... params) {

        if (EMSAPI.isInternetConnected()) {
            try {
                HttpClient client = new HttpClient();
                HttpResponse httpResponse = client.execute(getHttpPutRequest(filePath, content, contentType));

                int status = httpResponse.getStatusCode();

                // Only exactly 200 counts as success; a 201 or 204, for example, goes to
                // onUploadFailure through the exception below.
                if (status != 200){
                    throw new Exception("Unable to upload file to S3 server. HTTP Status received: "+status);
                }

                if (callback != null) {
                    callback.onUploadSuccess(filePath);
                }

            } catch (Exception e) {
                // Catches both the status exception above and any failure while building or
                // sending the request.
                if (callback != null) {
                    callback.onUploadFailure(e);
                }
            }
        }
        return null;
    }

    public interface Callback {
        void onUploadSuccess(String fileS3Path);
        void onUploadFailure(Exception e);
    }

    public HttpPut getHttpPutRequest(String endPoint, String body, String contentType) {
        HttpPut httpPut = new HttpPut(endPoint);
        Date currentDate = new Date();
        // Formats the current time in GMT as day name, day, month, year, time and zone; Locale.US
        // keeps the day and month names in English whatever the device locale.
        DateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
        Calendar cal = Calendar.getInstance(new SimpleTimeZone(0, "GMT"));
        dateFormat.setCalendar(cal);
        String dateString = dateFormat.format(currentDate);
        // The content type is both set on the request and added as an explicit header.
        httpPut.setContentType(contentType);
        httpPut.setHeader("Content-Type", contentType);
        httpPut.setHeader("Date", dateString);
        httpPut.setBody(body);
        return httpPut;
    }
}
