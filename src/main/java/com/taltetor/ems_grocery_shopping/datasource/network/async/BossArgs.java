/*
 * Mutable holder for one request and its outcome. The endpoint and JSON body go in before sending.
 * The task then fills in either the parsed JSON results with the HTTP status, or an error message.
 * Callers read the getters after the task finishes and judge success by whether results are set.
 */
package com.taltetor.ems_grocery_shopping.datasource.network.async;

import com.taltetor.ems_grocery_shopping.public_api.EMSMessage;
import com.taltetor.ems_grocery_shopping.utility.JSON;

/**
 * Contains the arguments for background boss transactions done by EMS
 * @see com.taltetor.ems_grocery_shopping.datasource.network.async.BossDownloader
 * @see com.taltetor.ems_grocery_shopping.datasource.network.async.BossUploader
 */
@SuppressWarnings({"WeakerAccess"})
public class BossArgs {
    private EMSMessage errorMessage;
    private JSON jsonPostData;
    // Stays null unless a response body was parsed; BossDownloader treats null here as failure.
    private JSON jsonResults;
    private String bossApiEndPoint;
    // Stays 0 until a response with a status other than -1 is parsed.
    private int statusCode;

    public String getBossApiEndPoint() {
        return bossApiEndPoint;
    }

    public EMSMessage getErrorMessage() {
        return errorMessage;
    }

    public JSON getJsonPostData() {
        return jsonPostData;
    }

    public JSON getJsonResults() {
        return jsonResults;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setBossApiEndPoint(String bossApiEndPoint) {
        this.bossApiEndPoint = bossApiEndPoint;
    }

    public void setErrorMessage(EMSMessage errormessage) {
        this.errorMessage = errormessage;
    }

    public void setJsonPostData(JSON jsondata) {
        this.jsonPostData = jsondata;
    }

    public void setJsonResults(JSON jsonresults) {
        this.jsonResults = jsonresults;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
}
