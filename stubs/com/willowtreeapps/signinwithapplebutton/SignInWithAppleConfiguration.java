// Stands in for Sign in with Apple's SignInWithAppleConfiguration (com.willowtreeapps.signinwithapplebutton): the service id, redirect URL and scopes of a sign-in.
package com.willowtreeapps.signinwithapplebutton;

public class SignInWithAppleConfiguration {

    private final String mClientId, mRedirectUri, mScope;

    public SignInWithAppleConfiguration(String clientId, String redirectUri, String scope) {
        mClientId = clientId;
        mRedirectUri = redirectUri;
        mScope = scope;
    }

    @Override
    public String toString() {
        return mClientId + " " + mRedirectUri + " [" + mScope + "]";
    }
}
