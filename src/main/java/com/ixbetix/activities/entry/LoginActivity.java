/*
 * A login screen that reads a username and password from a form and sends them as a form-encoded
 * POST to the app's login endpoint through OkHttp. On a fresh start the form is prefilled from the
 * shared account, and a login is attempted automatically when both saved fields are valid. The
 * response is split by outcome: a success status hands the body and password to
 * LoginHelper.loadAccount. A 400 shows the server's field errors, a 403 clears WebView cookies and
 * restarts the app, and any other failure shows a generic error. The sign-in button is disabled
 * while a request is in flight and re-enabled on the paths that leave the user on this screen.
 */
package com.ixbetix.activities.entry;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixbetix.AppHelpers;
import com.ixbetix.AppServerUrl;
import com.ixbetix.R;
import com.ixbetix.dialogs.TimeoutLoadingDialogFragment;
import com.ixbetix.helper_classes.BaseActivity;
import com.ixbetix.helper_classes.GsonHelper;
import com.ixbetix.helper_classes.LoginHelper;
import com.ixbetix.models.ETMAccount;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.internal.LinkedTreeMap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class LoginActivity extends BaseActivity
{
    // UI references.
    private EditText mUsernameView;
    private EditText mPasswordView;
    private Button mSignInButton;

    /**
     * Expects a JSON object whose values are lists of strings. Messages under "__all__" are added
     * without a label, and any other key is written as its capitalized name, then " : ", then its
     * messages. For example, {"password":["Too short"]} adds one line for the password field
     * ending in ": Too short". A value that is not a list fails at the cast.
     */
    private void displayValidationErrors(String responseString)
    {
        final LinkedTreeMap responseObj = GsonHelper.fromJson(responseString, LinkedTreeMap.class);
        String message = getString(R.string.loginErrorTitle) + "\n\n";
        Set<String> keys = responseObj.keySet();
        for (String key : keys)
        {
            ArrayList<String> messages = (ArrayList<String>) responseObj.get(key);
            if (key.equalsIgnoreCase("__all__"))
                message += (TextUtils.join("\n",messages) + "\n");
            else
                message += (AppHelpers.capitalize(key) + " : " + TextUtils.join("\n",messages) + "\n");
        }

        // Force the toast on the UI thread
        final String finalMsg = message;
        LoginActivity.this.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Toast.makeText(getApplicationContext(), finalMsg, Toast.LENGTH_LONG).show();

            }
        });
    }

    @Override
    public void onBackPressed()
    {
        // Back navigation goes through the shared helper instead of simply finishing this
        // activity.
        AppHelpers.backDownToLoginOrSignup(LoginActivity.this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The action-bar up arrow is routed the same way as the back button, so both leave
            // this screen identically.
            case android.R.id.home:
                AppHelpers.backDownToLoginOrSignup(LoginActivity.this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Set up the login form.
        mUsernameView = findViewById(R.id.username);
        mPasswordView = findViewById(R.id.password);

        mSignInButton = findViewById(R.id.signInButton);
        mSignInButton.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        FirebaseCrashlytics.getInstance().log("Logging in via button");
                        attemptStandardLogin();
                    }
                });

        // Opens the password-reset page, built from the configured base URL, in whatever app
        // handles ACTION_VIEW for it.
        findViewById(R.id.forgotPassword).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Uri url = Uri.parse(AppServerUrl.getAppBaseUrl() + "user/password/reset/");
                Intent intent = new Intent(Intent.ACTION_VIEW, url);
                startActivity(intent);
            }
        });

        // The auto-login below runs only when savedInstanceState is null, so recreating the
        // activity, for example on rotation, does not send a second login request.
        ETMAccount myAccount = ETMAccount.getSharedAccount();
        mUsernameView.setText(myAccount.userName);
        mPasswordView.setText(myAccount.password);

        // if we have a username and password, immediately attempt to log in
        if (savedInstanceState == null && myAccount.hasValidPassword() && myAccount.hasValidUsername())
        {
            FirebaseCrashlytics.getInstance().log("Logging in via saved credentials");
            attemptStandardLogin();
        }
    }


    @Override
    protected boolean shouldBeLoggedIn()
    {
        // This screen is where a session is obtained, so it reports that no login is required to
        // show it.
        return false;
    }

    /**
     * Attempts to sign in with the account specified by the login form.
     * If a field is empty, an error is presented and no actual login
     * attempt is made.
     */
    public void attemptStandardLogin()
    {
        // Disabling first prevents repeated taps from starting overlapping requests. Each early
        // return below re-enables the button, so an empty field never leaves it stuck.
        toggleSigninButton(false);
        OkHttpClient client = AppHelpers.createOkHttpClient();

        String userName = mUsernameView.getText().toString();
        if (userName.length() == 0)
        {
            displayError(R.string.usernameEmpty);
            toggleSigninButton(true);
            return;
        }

        String password = mPasswordView.getText().toString();
        if (password.length() == 0)
        {
            displayError(R.string.passwordEmpty);
            toggleSigninButton(true);
            return;
        }

        FormBody.Builder builder = new FormBody.Builder();
        builder.add("username", userName);
        builder.add("password", password);
        // Impersonation options come from AppServerUrl. UNIMPERSONATE adds a field with an empty
        // value, and a non-null IMPERSONATE adds its value under "__impersonate".
        if (AppServerUrl.UNIMPERSONATE)
            builder.add("__unimpersonate", "");
        if (AppServerUrl.IMPERSONATE != null)
            builder.add("__impersonate", AppServerUrl.IMPERSONATE);

        // build the POST body and the url
        Request request = AppHelpers.buildCSRFPostRequest("user/login_app/", builder);
        showSpinner(TimeoutLoadingDialogFragment.newInstance(R.string.attemptingToLogIn));
        // enqueue runs the callbacks on an OkHttp background thread. This is why button toggling
        // and the validation toast are posted to the UI thread.
        client.newCall(request).enqueue(new Callback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
                dismissSpinner();
                displayError(R.string.loginErrorMessage);
                toggleSigninButton(true);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                // A null response is handled like a network failure: the spinner is removed, the
                // generic error is shown, and the button is re-enabled.
                if (response == null)
                {
                    dismissSpinner();
                    displayError(R.string.loginErrorMessage);
                    FirebaseCrashlytics.getInstance().recordException(new Exception("Null response from OkHttp"));
                    toggleSigninButton(true);
                    return;
                }
                try
                {
                    // The body can only be read once, so it is read fully into a string before
                    // branching, and every branch works from that string.
                    String responseString = response.body().string();
                    int responseCode = response.code();
                    FirebaseCrashlytics.getInstance().log("attemptStandardLogin: response code: " + responseCode);
                    // Test for success code
                    if (response.isSuccessful())
                    {
                        // Load the account information from the response.
                        LoginHelper.loadAccount(LoginActivity.this, responseString, mPasswordView.getText().toString(), new LoginHelper.LoginFailureCallback()
                        {
                            @Override
                            public void loginFailed()
                            {
                                // A success status is not the end of login; LoginHelper reports a
                                // failure through this callback, and here only the button is
                                // restored.
                                toggleSigninButton(true);
                            }
                        });
                    }
                    // on validation error, enable login button
                    else if (responseCode == 400)
                    {
                        // The generic error is shown first, then the parsed field errors explain
                        // which input the server rejected.
                        displayError(R.string.loginErrorMessage);
                        toggleSigninButton(true);
                        dismissSpinner();
                        // Here, we want to show why the log in didn't work
                        displayValidationErrors(responseString);
                    }
                    else if(responseCode == 403)
                    {
                        // A 403 is treated as a broken session, not bad credentials. Cookies are
                        // wiped and the app restarts, so the button is not re-enabled on this
                        // path.
                        FirebaseCrashlytics.getInstance().recordException(new Exception("Response unsuccessful when logging in. Code: " + responseCode + "\n" + responseString));
                        // Clear the cookies on a looper thread, then restart the app
                        new Thread()
                        {
                            public void run()
                            {
                                // removeAllCookies delivers its result through a Looper, so this
                                // worker thread prepares one. Looper.loop keeps the thread alive
                                // until the callback arrives.
                                Looper.prepare();
                                CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>()
                                {
                                    @Override
                                    public void onReceiveValue(Boolean value)
                                    {
                                        dismissSpinner();
                                        // Restarting only after the cookie callback fires ensures
                                        // the new process does not reuse the cookies that caused
                                        // the 403.
                                        restartApplication();
                                    }
                                });
                                Looper.loop();
                            }
                        }.start();
                    }
                    else
                    {
                        // Any other status, such as a 5xx, is logged with its body and shown as
                        // the generic login error.
                        FirebaseCrashlytics.getInstance().recordException(new Exception("Response unsuccessful when logging in. Code: " + responseCode + "\n" + responseString));
                        dismissSpinner();
                        toggleSigninButton(true);
                        displayError(R.string.loginErrorMessage);
                    }

                }
                finally
                {
                    // The body is closed here so the connection is released even if a branch above
                    // throws.
                    response.body().close();
                }
            }
        });
    }

    /**
     * Wraps setEnabled in runOnUiThread so it can be called safely from both the click handler and
     * the OkHttp callbacks.
     */
    private void toggleSigninButton(final boolean enable)
    {
        LoginActivity.this.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                mSignInButton.setEnabled(enable);
            }
        });
    }
}
