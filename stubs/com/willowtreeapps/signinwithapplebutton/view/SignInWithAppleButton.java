// Stands in for Sign in with Apple's button, which needs Apple's sign-in page: a click reports that sign-in failed.
package com.willowtreeapps.signinwithapplebutton.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import androidx.fragment.app.FragmentManager;

import com.willowtreeapps.signinwithapplebutton.SignInWithAppleCallback;
import com.willowtreeapps.signinwithapplebutton.SignInWithAppleConfiguration;

public class SignInWithAppleButton extends Button {

    public SignInWithAppleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Sign in with Apple");
    }

    public void setup(FragmentManager fragmentManager, final SignInWithAppleConfiguration configuration,
            final SignInWithAppleCallback callback) {
        setOnClickListener(v -> callback.onSignInWithAppleFailure(
                new IllegalStateException("Apple sign-in is not reachable here (" + configuration + ")")));
    }
}
