/*
 * Request whose connection is set to the POST method for the given URL string.
 */
package com.taltetor.ems_grocery_shopping.datasource.network.http;

public class HttpPost extends HttpRequest{
    public HttpPost(String resource) {
        super(Type.POST,resource);
    }
}
