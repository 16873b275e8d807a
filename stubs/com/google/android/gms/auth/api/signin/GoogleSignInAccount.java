// Stands in for Google sign-in's GoogleSignInAccount: a signed-in account, which the stand-in never reports.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    private final String mId, mIdToken, mEmail, mDisplayName;

    GoogleSignInAccount(String id, String idToken, String email, String displayName) {
        mId = id;
        mIdToken = idToken;
        mEmail = email;
        mDisplayName = displayName;
    }

    public String getId() { return mId; }

    public String getIdToken() { return mIdToken; }

    public String getEmail() { return mEmail; }

    public String getDisplayName() { return mDisplayName; }
}
