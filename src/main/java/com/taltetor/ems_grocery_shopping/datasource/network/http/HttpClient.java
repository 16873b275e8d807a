/*
 * Executes an already built GET, POST or PUT request and returns its response by delegating to the
 * request's own execute.
 */
package com.taltetor.ems_grocery_shopping.datasource.network.http;

public class HttpClient {
    public HttpResponse execute(HttpPost request) {
        return request.execute();
    }

    public HttpResponse execute(HttpGet request) {
        return request.execute();
    }

    public HttpResponse execute(HttpPut request) {
        return request.execute();
    }
}
