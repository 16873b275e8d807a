/*
 * Request whose connection is set to the GET method for the given URL string.
 */
package com.taltetor.ems_grocery_shopping.datasource.network.http;

public class HttpGet extends HttpRequest{
    public HttpGet(String resource) {
        super(Type.GET,resource);
    }
}
