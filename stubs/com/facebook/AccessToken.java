// Stands in for the Facebook SDK's AccessToken (com.facebook), which needs Facebook: nobody is logged in, so there is no current token.
package com.facebook;

public final class AccessToken {

    private final String mToken;

    AccessToken(String token) {
        mToken = token;
    }

    public static AccessToken getCurrentAccessToken() {
        return null;
    }

    public String getToken() {
        return mToken;
    }
}
