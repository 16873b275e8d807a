// Stands in for Google sign-in's GoogleSignIn, which needs Google Play services: no account is ever signed in.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {

    /** The status of a call that needs a signed-in account when there is none. */
    static final int SIGN_IN_REQUIRED = 4;

    private GoogleSignIn() {}

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    /** Whatever the sign-in screen answered, no account signed in. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        return noAccount();
    }

    static Task<GoogleSignInAccount> noAccount() {
        return new Task<>(null, new ApiException(SIGN_IN_REQUIRED, "no Google account is signed in here"));
    }
}
