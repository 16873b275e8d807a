// Stands in for Google sign-in's GoogleSignInClient, which needs Google Play services: sign-in finds no account.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {

    GoogleSignInClient() {}

    /** An intent no screen here answers; its result, if delivered, reports no account. */
    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.api.signin.SIGN_IN");
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        return GoogleSignIn.noAccount();
    }

    public Task<Void> signOut() {
        return new Task<>(null, null);
    }
}
