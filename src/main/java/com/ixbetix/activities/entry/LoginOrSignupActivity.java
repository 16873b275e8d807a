/*
 * Runs the entry screen that turns a Facebook, Google or Apple sign-in, or a stored session, into
 * either a loaded account or a hand-off to the signup screen. Each provider's result is posted to
 * the server through an OkHttp call built by AppHelpers. The asynchronous callback then either
 * passes the raw response body to LoginHelper.loadAccount or starts SignupActivity, with the
 * provider name, a token and prefilled user details as extras. A loading spinner is shown before
 * each server call and dismissed on failure; on the signup path it is dismissed without unlocking,
 * and the unlock extra hands that job to the next screen. onCreate wires the three buttons before
 * it tries at most one automatic login, because the Google client and Facebook callback manager
 * that those paths and onActivityResult use are created by the setup methods.
 */
package com.ixbetix.activities.entry;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ixbetix.AppHelpers;
import com.ixbetix.AppServerUrl;
import com.ixbetix.R;
import com.ixbetix.dialogs.TimeoutLoadingDialogFragment;
import com.ixbetix.helper_classes.BaseActivity;
import com.ixbetix.helper_classes.GsonHelper;
import com.ixbetix.helper_classes.LoginHelper;
import com.ixbetix.models.ETMAccount;
import com.ixbetix.models.ETMAppleUser;
import com.ixbetix.slideshows.IntroSlideShowFragment;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.willowtreeapps.signinwithapplebutton.SignInWithAppleCallback;
import com.willowtreeapps.signinwithapplebutton.SignInWithAppleConfiguration;
import com.willowtreeapps.signinwithapplebutton.view.SignInWithAppleButton;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

/**
 * Activity that hosts the provider buttons, the links to the plain signup and login screens, and
 * the intro slideshow.
 */
public class LoginOrSignupActivity extends BaseActivity {

    /**
     * Created in setupGoogleLogin and read later by the button click, the silent sign-in and the
     * sign-out in onCreate, so setupGoogleLogin must run before any of those.
     */
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Created in setupFacebookLogin; onActivityResult forwards every result whose request code is
     * not 130 to it, so the Facebook SDK can deliver its login callback.
     */
    private CallbackManager mFacebookCallbackManager;

    /**
     * Posts the Apple authorization code to the server and routes the reply. When userDataJSON is
     * present, it is parsed as an ETMAppleUser to prefill the name fields for signup. The Apple
     * button callback calls this with the id token as the second argument.
     */
    private void attemptAppleLogin(String code, String userDataJSON) {
        // making sure we have an apple sign in code
        if (code == null) {
            // A missing code ends the attempt before any spinner is shown, so there is nothing to
            // dismiss here.
            displayError(R.string.appleLoginErrorMessage);
            FirebaseCrashlytics.getInstance().recordException(new NullPointerException("Missing apple sign in code"));
            return;
        }

        // showing loading spinner
        showSpinner(TimeoutLoadingDialogFragment.newInstance(R.string.attemptingToLogInWithApple));

        // building our request
        OkHttpClient client = AppHelpers.createOkHttpClient();
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("code", code);

        // Each provider posts to its own relative path through AppHelpers.buildCSRFPostRequest;
        // the Google flow sends its token the same way as a "code" field to google-oauth2.
        Request request = AppHelpers.buildCSRFPostRequest("login_with_auth_code/apple-id/", builder);

        // trying the login against our api
        client.newCall(request).enqueue(new Callback() {
            // Network-level failures such as no connection or a timeout land here; the spinner is
            // removed and the Apple error shown, with no Crashlytics report, whereas parse
            // failures below are reported.
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                e.printStackTrace();
                dismissSpinner();
                displayError(R.string.appleLoginErrorMessage);
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull final Response response) throws IOException {
                if (response == null) {
                    dismissSpinner();
                    displayError(R.string.loginErrorMessage);
                    FirebaseCrashlytics.getInstance().recordException(new Exception("Null response from OkHttp"));
                    return;
                }

                try {
                    // deserializing our json
                    String body = response.body().string();
                    // The whole reply is parsed into an untyped map; a key missing from the JSON
                    // simply yields null from get.
                    HashMap<String, Object> responseMap = GsonHelper.fromJson(body, HashMap.class);

                    // saving the session id
                    String sessionId = (String) responseMap.get("sessionid");
                    // The session id is stored before branching, so both the signup hand-off and
                    // the account load below run after it is saved; if the reply has no sessionid,
                    // null is passed to setSession.
                    ETMAccount.setSession(sessionId);

                    // if the user hasn't chosen a username and email yet, we'll have to choose to register first
                    if (body.contains("choose_username_email")) {
                        // removing spinner - we'll be unlocking the orientation when the signup activity opens
                        dismissSpinnerWithoutUnlocking();

                        // opening the signup activity
                        Intent signupIntent = new Intent(LoginOrSignupActivity.this, SignupActivity.class);

                        // loading user data for the signup
                        JSONObject userData = new JSONObject();

                        // decoded_data must be a JSON object in the reply; its "email" and "sub"
                        // entries fill the email and id fields below. If it is absent, the get
                        // calls throw a NullPointerException, which the catch turns into the Apple
                        // error.
                        @SuppressWarnings("unchecked")
                        Map<String, Object> decodedData = (Map<String, Object>) responseMap.get("decoded_data");

                        // SignupActivity receives this server-issued access token, not the Apple
                        // code.
                        String accessToken = (String) responseMap.get("access_token");

                        // trying to load apple user info (name) if available
                        ETMAppleUser appleUser = new ETMAppleUser("", "", "");
                        // When no user JSON arrives, the user built from three empty strings above
                        // supplies the name fields.
                        if (userDataJSON != null) {
                            appleUser = GsonHelper.fromJson(userDataJSON, ETMAppleUser.class);
                        }

                        userData.put("username", appleUser.getUserName());

                        userData.put("email", decodedData.get("email"));
                        userData.put("name", appleUser.getFullName());
                        userData.put("last_name", appleUser.getLastName());
                        userData.put("first_name", appleUser.getFirstName());
                        userData.put("id", decodedData.get("sub"));

                        // social_type matches the provider segment of the endpoint path used
                        // above, while social_type_display is a readable provider name.
                        signupIntent.putExtra("user_info", userData.toString());
                        signupIntent.putExtra("social_type", "apple-id");
                        signupIntent.putExtra("social_type_display", "Apple");
                        signupIntent.putExtra("access_token", accessToken);
                        signupIntent.putExtra("unlock", true); // flag to unlock orientation when we launch the signup activity
                        startActivity(signupIntent);
                    }
                    // otherwise, just load the account
                    else {
                        // Any reply without the choose_username_email marker is taken as an
                        // existing account and handed over as the raw body.
                        LoginHelper.loadAccount(LoginOrSignupActivity.this, body, null, null);
                    }
                } catch (Exception e) {
                    // Parse errors, missing keys, failed casts and JSONObject put errors all end
                    // here with the Apple error and a Crashlytics report.
                    dismissSpinner();
                    displayError(R.string.appleLoginErrorMessage);
                    FirebaseCrashlytics.getInstance().recordException(e);
                } finally {
                    // The body is closed whether parsing succeeded or not, releasing the
                    // connection back to OkHttp; string() above has already read it.
                    response.body().close();
                }
            }
        });
    }

    /**
     * Exchanges the current Facebook access token for an account. userData is the Graph "me"
     * object fetched by downloadFacebookGraphInfoAndAttemptLogin and is only used if the server
     * knows no user for the token. The spinner is shown by that caller, not here.
     */
    private void attemptFacebookLogin(final JSONObject userData) {
        // making sure that the facebook access token exists
        if (AccessToken.getCurrentAccessToken() == null ||
                AccessToken.getCurrentAccessToken().getToken() == null) {
            Toast.makeText(this, R.string.facebookTokenMissingError, Toast.LENGTH_LONG).show();
            FirebaseCrashlytics.getInstance().recordException(new Exception("Facebook token missing"));
            return;
        }

        // creating our okhttp client
        OkHttpClient client = AppHelpers.createOkHttpClient();

        // building our request
        FormBody.Builder builder = new FormBody.Builder();

        // grabbing our access token
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();

        // The token is read once into a final local, so the same value is both posted and later
        // put into the signup intent; this check guards that local.
        if (accessToken == null || accessToken.getToken() == null) {
            displayError(R.string.facebookLoginErrorMessage);
            FirebaseCrashlytics.getInstance().recordException(new NullPointerException("Null AccessToken in attemptFacebookLogin"));
            return;
        }

        builder.add("access_token", accessToken.getToken());

        Request request = AppHelpers.buildCSRFPostRequest("login_with_token/facebook/", builder);

        // downloading data from url
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                e.printStackTrace();
                dismissSpinner();
                displayError(R.string.facebookLoginErrorMessage);
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull final Response response) throws IOException {
                if (response == null) {
                    dismissSpinner();
                    displayError(R.string.loginErrorMessage);
                    FirebaseCrashlytics.getInstance().recordException(new Exception("Null response from OkHttp"));
                    return;
                }

                // The server signals an unknown Facebook user with an empty body or the literal
                // text "None" rather than a JSON marker; any other body is treated as an account.
                try {
                    // parsing the body of the request
                    String body = response.body().string();

                    // if we didn't find a user for that token, we'll need to send
                    // them to the signup screen so that they can create an account
                    if (body == null || body.length() == 0 || body.equals("None")) {
                        // removing spinner - we'll be unlocking the orientation when the signup activity opens
                        dismissSpinnerWithoutUnlocking();

                        // opening the signup activity
                        Intent signupIntent = new Intent(LoginOrSignupActivity.this, SignupActivity.class);
                        // The raw Facebook token itself goes to signup here, whereas the Google
                        // and Apple paths pass an access_token taken from the server's reply.
                        signupIntent.putExtra("social_type", "facebook");
                        signupIntent.putExtra("social_type_display", "Facebook");
                        signupIntent.putExtra("access_token", accessToken.getToken());
                        signupIntent.putExtra("user_info", userData.toString());
                        signupIntent.putExtra("unlock", true); // flag to unlock orientation when we launch the signup activity
                        startActivity(signupIntent);
                    } else {
                        LoginHelper.loadAccount(LoginOrSignupActivity.this, body, null, null);
                    }
                } catch (Exception e) {
                    dismissSpinner();
                    displayError(R.string.facebookLoginErrorMessage);
                    FirebaseCrashlytics.getInstance().recordException(e);
                } finally {
                    response.body().close();
                }
            }
        });
    }

    /**
     * Sends the Google id token to the server as an authorization code, then either loads the
     * account or opens signup with the Google profile. It depends on requestIdToken in
     * setupGoogleLogin; without it getIdToken returns null and the Toast branch below is taken.
     */
    private void attemptGoogleLogin(final GoogleSignInAccount account) {
        // making sure that the google code exists
        String code = account.getIdToken();
        // An empty token is rejected as well as a null one, and both are rejected before the
        // spinner appears.
        if (code == null || code.isEmpty()) {
            Toast.makeText(this, R.string.googleTokenMissingError, Toast.LENGTH_LONG).show();
            FirebaseCrashlytics.getInstance().recordException(new Exception("Google login code missing"));
            return;
        }

        // showing loading spinner
        showSpinner(TimeoutLoadingDialogFragment.newInstance(R.string.attemptingToLogInWithGoogle));

        // building our request
        OkHttpClient client = AppHelpers.createOkHttpClient();
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("code", code);

        Request request = AppHelpers.buildCSRFPostRequest("login_with_auth_code/google-oauth2/", builder);

        // trying the login against our api
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                e.printStackTrace();
                dismissSpinner();
                displayError(R.string.googleLoginErrorMessage);
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull final Response response) throws IOException {
                if (response == null) {
                    dismissSpinner();
                    displayError(R.string.loginErrorMessage);
                    FirebaseCrashlytics.getInstance().recordException(new Exception("Null response from OkHttp"));
                    return;
                }

                // Unlike the Apple path, the JSON is only parsed when signup is needed, and no
                // session id is saved from a Google reply.
                try {
                    // reading response
                    String body = response.body().string();

                    // if the user hasn't chosen a username and email yet, we'll have to choose to register first
                    if (body.contains("choose_username_email")) {
                        // removing spinner - we'll be unlocking the orientation when the signup activity opens
                        dismissSpinnerWithoutUnlocking();

                        // deserializing our json
                        @SuppressWarnings("unchecked")
                        HashMap<String, Object> responseMap = GsonHelper.fromJson(body, HashMap.class);

                        // opening the signup activity
                        Intent signupIntent = new Intent(LoginOrSignupActivity.this, SignupActivity.class);

                        // loading user data for the signup
                        JSONObject userData = new JSONObject();
                        // The display name is split on single spaces. "Ada King Lovelace" gives
                        // first name "Ada" and last name "King", with the third word dropped,
                        // while "Ada" alone gives an empty last name. A null display name throws
                        // here and ends in the Google error through the catch.
                        String name = account.getDisplayName();
                        String[] userNameComponents = name.split(" ");
                        String firstName = userNameComponents[0];
                        String lastName = userNameComponents.length > 1 ? userNameComponents[1] : "";

                        // The suggested username is the display name with every space removed; the
                        // example above becomes "AdaKingLovelace".
                        userData.put("username", account.getDisplayName().replaceAll(" ", ""));
                        userData.put("email", account.getEmail());
                        userData.put("name", name);
                        userData.put("last_name", lastName);
                        userData.put("first_name", firstName);
                        // Google's account id, sent under the same id key that the Apple path
                        // fills from sub.
                        userData.put("id", account.getId());

                        signupIntent.putExtra("user_info", userData.toString());
                        signupIntent.putExtra("social_type", "google-oauth2");
                        signupIntent.putExtra("social_type_display", "Google");
                        // The access_token from the server's reply, cast to String; it is null if
                        // the key is absent.
                        signupIntent.putExtra("access_token", (String) responseMap.get("access_token"));
                        signupIntent.putExtra("unlock", true); // flag to unlock orientation when we launch the signup activity
                        startActivity(signupIntent);
                    } else {
                        LoginHelper.loadAccount(LoginOrSignupActivity.this, body, null, null);
                    }
                } catch (Exception e) {
                    dismissSpinner();
                    displayError(R.string.googleLoginErrorMessage);
                    FirebaseCrashlytics.getInstance().recordException(e);
                } finally {
                    response.body().close();
                }
            }
        });
    }

    /**
     * Fetches the signed-in user's Facebook profile and, if it arrives, posts the token through
     * attemptFacebookLogin. This runs after a successful Facebook button login and on start when a
     * cached token exists.
     */
    private void downloadFacebookGraphInfoAndAttemptLogin() {
        // The spinner opened here stays up through attemptFacebookLogin's network call; it is
        // dismissed by that call's callbacks or by the null-profile branch below.
        showSpinner(TimeoutLoadingDialogFragment.newInstance(R.string.attemptingToLogInWithFacebook));

        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                (object, response) -> {
                    // making sure we have access to the information
                    if (object == null) {
                        // The error and spinner change are posted to the UI thread; the Graph
                        // response is logged to Crashlytics to show why no profile came back.
                        Runnable r = () -> {
                            FirebaseCrashlytics.getInstance().log("Null object when attempting to log in with Facebook.\nResponse: " + response);
                            displayError(R.string.loginErrorNoFacebookData);
                            dismissSpinner();
                        };
                        runOnUiThread(r);
                    } else {
                        attemptFacebookLogin(object);
                    }
                });

        Bundle parameters = new Bundle();
        // These five fields make up the JSON object that becomes user_info if the server has no
        // account for this token.
        parameters.putString("fields", "id,email,first_name,last_name,name");

        request.setParameters(parameters);
        // Runs asynchronously; the lambda above is invoked when the Graph reply arrives.
        request.executeAsync();
    }

    /**
     * Builds the "already have an account" prompt with the sign-in part tinted in the primary
     * color. The span runs from the first occurrence of the sign-in phrase to the end of the whole
     * string, so the phrase is expected at the tail. For example, with "Already have an account?
     * Sign in" and "Sign in" found at 25, characters 25 to 32 are colored. The phrase must occur
     * in the full string, because indexOf would otherwise return -1, a start that setSpan rejects.
     */
    private Spannable getSignInText() {
        String onboarding = getString(R.string.onboardAlreadyHaveAccount);

        int signInStartingIndex = onboarding.indexOf(getString(R.string.onboardAlreadyHaveAccountSignIn));

        Spannable spannable = new SpannableString(onboarding);
        int color = ContextCompat.getColor(LoginOrSignupActivity.this, R.color.primary);
        spannable.setSpan(new ForegroundColorSpan(color), signInStartingIndex, onboarding.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannable;
    }

    /**
     * Handles the result of the interactive Google picker started with request code 130. getResult
     * throws ApiException for any unsuccessful task, including a user backing out of the picker,
     * and that shows the Google error; otherwise the account goes to attemptGoogleLogin.
     */
    private void handleSignIn(Intent intent) {
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);

        // trying to attempt the google login if possible
        try {
            GoogleSignInAccount account = task.getResult(ApiException.class);
            attemptGoogleLogin(account);
        } catch (ApiException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            displayError(R.string.googleLoginErrorMessage);
        }
    }

    /**
     * Completion listener for the silent Google sign-in in onCreate. Only a successful task leads
     * to a server login; an unsuccessful one gets no message beyond the breadcrumb, so the user
     * can pick a provider by hand.
     */
    private void handleSilentSignInResult(Task<GoogleSignInAccount> task) {
        FirebaseCrashlytics.getInstance().log("Google silent sign in");

        if (task.isSuccessful()) {
            FirebaseCrashlytics.getInstance().log("Google silent sign in success");

            // attempting to log in
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                attemptGoogleLogin(account);
            } catch (ApiException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    /**
     * Restores a login from a stored session id. The session cookie is set before the client and
     * request are built; the app data endpoint is then posted with an empty form, and the reply is
     * handed to loadAccount like any other login.
     */
    private void loadUserData(String sessionId) {
        // showing loading spinner
        showSpinner(TimeoutLoadingDialogFragment.newInstance(R.string.attemptingToLogInWithApple));

        // setting session cookie
        AppHelpers.setSessionCookie(sessionId);

        // creating our okhttp client
        OkHttpClient client = AppHelpers.createOkHttpClient();

        // building our request
        FormBody.Builder builder = new FormBody.Builder();
        Request request = AppHelpers.buildCSRFPostRequest("user/get-app-data/", builder);

        // downloading data from url
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                e.printStackTrace();
                dismissSpinner();
                displayError(R.string.appleLoginErrorMessage);
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull final Response response) throws IOException {
                // making sure we got a response - otherwise, present an error
                if (response == null) {
                    dismissSpinner();
                    displayError(R.string.loginErrorMessage);
                    FirebaseCrashlytics.getInstance().recordException(new Exception("Null response from OkHttp"));
                    return;
                }

                try {
                    String body = response.body().string();

                    // There is no signup branch here: every body goes straight to loadAccount, and
                    // any exception it throws surfaces as the Apple error below.
                    LoginHelper.loadAccount(LoginOrSignupActivity.this, body, null, null);
                } catch (Exception e) {
                    dismissSpinner();
                    displayError(R.string.appleLoginErrorMessage);
                    FirebaseCrashlytics.getInstance().recordException(e);
                } finally {
                    response.body().close();
                }
            }
        });
    }

    /**
     * Configures the Apple button with a redirect to the server's complete/apple-id/ path and the
     * name and email scopes. All three callbacks log the same breadcrumb; only success goes on to
     * attemptAppleLogin, passing the code and the id token.
     */
    private void setupAppleLogin() {
        // setting up apple sign in request configuration
        String appBaseUrl = AppServerUrl.getAppBaseUrl() + "complete/apple-id/";
        String scopes = "name email";
        // The first argument is the service identifier for Sign in with Apple; together with the
        // redirect URL, it has to match the registration used by the server.
        SignInWithAppleConfiguration config = new SignInWithAppleConfiguration("com.ixbetix.client", appBaseUrl, scopes);

        SignInWithAppleButton button = (SignInWithAppleButton) findViewById(R.id.sign_in_with_apple_button);
        button.setup(getSupportFragmentManager(), config, new SignInWithAppleCallback() {
            @Override
            public void onSignInWithAppleFailure(@NotNull Throwable throwable) {
                FirebaseCrashlytics.getInstance().log("Apple login clicked");
                FirebaseCrashlytics.getInstance().recordException(throwable);
            }

            @Override
            public void onSignInWithAppleSuccess(@NotNull String code, String idToken) {
                FirebaseCrashlytics.getInstance().log("Apple login clicked");
                LoginOrSignupActivity.this.attemptAppleLogin(code, idToken);
            }

            // A cancel only records the breadcrumb, and no error is shown.
            @Override
            public void onSignInWithAppleCancel() {
                FirebaseCrashlytics.getInstance().log("Apple login clicked");
            }
        });
    }

    /**
     * Wires the Facebook button to a read-permission login for email and public_profile. The SDK
     * returns through onActivityResult, which hands the result to mFacebookCallbackManager, and
     * that dispatches to the callback registered below.
     */
    private void setupFacebookLogin() {
        View fbLoginButton = findViewById(R.id.fbLoginButton);
        fbLoginButton.setOnClickListener((v) -> {
            FirebaseCrashlytics.getInstance().log("Facebook button clicked");
            LoginManager.getInstance().logInWithReadPermissions(LoginOrSignupActivity.this, Arrays.asList("email", "public_profile"));
        });

        // This manager must exist before any activity result arrives; onCreate ensures that by
        // calling this setup before the other two.
        mFacebookCallbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(mFacebookCallbackManager,
                new FacebookCallback<LoginResult>() {
                    // A successful login here only means a token is now current; the profile fetch
                    // and the server login follow.
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        downloadFacebookGraphInfoAndAttemptLogin();
                    }

                    // A cancelled Facebook dialog leaves the screen untouched, with no message.
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Log.e("LoginOrSignupAct", "exception = " + exception.getMessage());
                        exception.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(exception);
                        displayError(R.string.facebookLoginResponseError);
                    }
                });
    }

    /**
     * Builds a Google client that asks for an id token for the client id in resources, plus the
     * openid, email and profile scopes. It also makes the Google button launch the picker with
     * request code 130, the value onActivityResult matches, so changing one means changing the
     * other.
     */
    private void setupGoogleLogin(Boolean autoLoginDisabled) {
        // configuring google sign in
        GoogleSignInOptions.Builder gsoBuilder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        gsoBuilder.requestScopes(new Scope("openid"));
        gsoBuilder.requestScopes(new Scope("email"));
        gsoBuilder.requestScopes(new Scope("profile"));

        gsoBuilder.requestIdToken(getString(R.string.googleSignInClientId));
        gsoBuilder.requestEmail();

        GoogleSignInOptions gso = gsoBuilder.build();

        // creating the sign in client
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        View googleLoginButton = findViewById(R.id.googleLoginButton);
        googleLoginButton.setOnClickListener((v) -> {
            FirebaseCrashlytics.getInstance().log("Google login clicked");
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            startActivityForResult(signInIntent, 130);
        });
    }

    /**
     * Answers the BaseActivity hook with false for this entry screen.
     */
    @Override
    protected boolean shouldBeLoggedIn() {
        return false;
    }

    /**
     * Routes results by request code: 130 is the Google picker, and everything else, including the
     * Facebook SDK's own codes, goes to the Facebook callback manager.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 130) {
            handleSignIn(data);
        } else {
            mFacebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Back on this screen asks before leaving. Confirming calls finishAffinity, which finishes
     * this activity and those below it in the task that share its affinity; Cancel or tapping
     * outside just closes the dialog.
     */
    @Override
    public void onBackPressed() {
        FirebaseCrashlytics.getInstance().log("Closing app from " + LoginOrSignupActivity.class.getSimpleName());
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(R.string.quitTheAppMessage);
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setNegativeButton(R.string.cancel, null);
        alertDialogBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishAffinity();
            }
        });
        alertDialogBuilder.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_or_signup);

        // checking whether auto login is disabled
        boolean autoLoginDisabled = getIntent().getBooleanExtra("disableAutoLogin", false);

        // The plain signup button opens SignupActivity with no extras, so in this case that screen
        // gets no social_type or user_info.
        Button signupButton = (Button) findViewById(R.id.signUpButton);
        signupButton.setOnClickListener((view) -> {
            Intent signupIntent = new Intent(LoginOrSignupActivity.this, SignupActivity.class);
            startActivity(signupIntent);
        });

        // The setups come before the auto-login chain below, because that chain uses the Google
        // client created in setupGoogleLogin.
        setupFacebookLogin();
        setupGoogleLogin(autoLoginDisabled);
        setupAppleLogin();

        // attempting to get session key, if it exists
        String session = ETMAccount.getSession();

        // making sure we have a session, token, or cached login
        if (session != null) {
            // Automatic logins are tried in this order: a stored session first, then a cached
            // Facebook token unless disableAutoLogin was passed, then either a Google sign-out
            // when disabled or a silent Google attempt. Because this branch comes first, a stored
            // session is used even when disableAutoLogin is true.
            FirebaseCrashlytics.getInstance().log("Session token sign in (apple)");
            loadUserData(session);
        } else if (AccessToken.getCurrentAccessToken() != null && !autoLoginDisabled) {
            FirebaseCrashlytics.getInstance().log("Facebook silent sign in");
            downloadFacebookGraphInfoAndAttemptLogin();
        } else if (autoLoginDisabled) {
            // signing out of google when auto login is disabled
            mGoogleSignInClient.signOut();
        } else {
            // attempting a silent google sign in
            mGoogleSignInClient.silentSignIn().addOnCompleteListener(this, this::handleSilentSignInResult);
        }

        // finding the sign in text
        TextView signinText = (TextView) findViewById(R.id.alreadyHaveAccount);
        Spannable spannable = this.getSignInText();
        signinText.setText(spannable);

        // setting up sign in button click listener
        signinText.setOnClickListener((view) -> {
            // Tapping anywhere on the prompt opens LoginActivity, not just the colored part.
            Intent loginIntent = new Intent(LoginOrSignupActivity.this, LoginActivity.class);
            startActivity(loginIntent);
        });

        // adding the intro slideshow if it isn't there yet
        FragmentManager fm = getSupportFragmentManager();
        // After a configuration change, the fragment manager restores the slideshow by itself; a
        // fresh one is added only when the container is empty, since skipping this check would add
        // a duplicate.
        Fragment fragment = fm.findFragmentById(R.id.teaserFragmentContainer);

        if (fragment == null) {
            fragment = new IntroSlideShowFragment();
            fm.beginTransaction()
                    .add(R.id.teaserFragmentContainer, fragment)
                    .commit();
        }
    }
}
