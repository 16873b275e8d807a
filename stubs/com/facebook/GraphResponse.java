// Stands in for the Facebook SDK's GraphResponse: the answer to a Graph request, here always without data.
package com.facebook;

public class GraphResponse {

    private final String mError;

    GraphResponse(String error) {
        mError = error;
    }

    @Override
    public String toString() {
        return "GraphResponse{error: " + mError + "}";
    }
}
