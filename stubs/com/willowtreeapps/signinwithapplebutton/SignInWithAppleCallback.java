// Stands in for Sign in with Apple's SignInWithAppleCallback: the outcome of a sign-in.
package com.willowtreeapps.signinwithapplebutton;

public interface SignInWithAppleCallback {

    void onSignInWithAppleSuccess(String authorizationCode, String userDataJson);

    void onSignInWithAppleFailure(Throwable error);

    void onSignInWithAppleCancel();
}
