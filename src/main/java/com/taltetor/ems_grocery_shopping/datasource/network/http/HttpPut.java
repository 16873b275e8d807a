/*
 * Request whose connection is set to the PUT method for the given URL string.
 */
package com.taltetor.ems_grocery_shopping.datasource.network.http;

public class HttpPut extends HttpRequest{
    public HttpPut(String resource) {
        super(Type.PUT,resource);
    }
}
