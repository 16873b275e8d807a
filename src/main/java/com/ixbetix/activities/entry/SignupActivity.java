/*
 * Builds a sign-up form and creates an account either from a username, email and password or from
 * social sign-in data passed in the intent. The parsed social data decides most of the flow: when
 * it has a "name", the password row is never created, the name and email are prefilled, and the
 * create action takes the social path. Both paths validate the form and post a CSRF form request
 * through OkHttp. On a successful reply the response fields are copied into the shared account,
 * user data is loaded, and the onboarding screen opens. A 400 reply is shown as per-field
 * validation errors, and any other failure shows a generic message.
 */
package com.ixbetix.activities.entry;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbetix.AppHelpers;
import com.ixbetix.R;
import com.ixbetix.SharedWebViewApplication;
import com.ixbetix.activities.onboarding.OnboardingStep1UnitsActivity;
import com.ixbetix.dialogs.TimeoutLoadingDialogFragment;
import com.ixbetix.helper_classes.AbstractFormActivity;
import com.ixbetix.helper_classes.GsonHelper;
import com.ixbetix.helper_classes.LoginHelper;
import com.ixbetix.models.ETMAccount;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonParseException;
import com.google.gson.internal.LinkedTreeMap;
import com.quemb.qmbform.annotation.validators.EmailValidator;
import com.quemb.qmbform.descriptor.FormValidation;
import com.quemb.qmbform.descriptor.RowDescriptor;
import com.quemb.qmbform.descriptor.SectionDescriptor;
import com.quemb.qmbform.descriptor.Value;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SignupActivity extends AbstractFormActivity {

    /**
     * Rows are kept as fields so their current values can be read when the form is submitted.
     */
    private RowDescriptor<String> mEmailRow;
    private RowDescriptor<String> mUsernameRow;
    private RowDescriptor<String> mPasswordRow;

    /**
     * Comes from the "social_type" extra and becomes the path segment of the social endpoint;
     * after a reply, one type also has its session id stored.
     */
    private String mSocialType;
    /**
     * Parsed from the "user_info" extra; when it is non-null and has "name", the form drops the
     * password row and account creation takes the social path. Before sending, the username and
     * email the user edited are written back into it.
     */
    private JSONObject mSocialUserData;
    /**
     * When this is null, social validation fails with a logged-out message.
     */
    private String mSocialAccessToken;

    @Override
    protected  int getLayoutId() {
        return R.layout.activity_signup;
    }

    @Override
    protected boolean shouldBeLoggedIn() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back and the action bar home arrow both go through the same helper (see
        // onOptionsItemSelected).
        AppHelpers.backDownToLoginOrSignup(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The button and the actionCreate menu item both call attemptCreateAppropriateAccount, so
        // they behave the same way.
        View v = findViewById(R.id.createAccountButton);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptCreateAppropriateAccount();
            }
        });

        TextView termsOfService = (TextView) findViewById(R.id.signupTermsOfService);
        // LinkMovementMethod lets the links inside the terms text respond to taps.
        termsOfService.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_create, menu);
        return true;
    }

    @Override
    protected void initForm(Bundle savedInstanceState) {
        // create section descriptor
        SectionDescriptor sectionDescriptor;

        sectionDescriptor = SectionDescriptor.newInstance("section");

        // The title row only displays text and is never read back.
        sectionDescriptor.addRow(RowDescriptor.newInstance("title", "centerTitle", getString(R.string.signupCreateFreeAccountText)));

        mUsernameRow = RowDescriptor.newInstance("username", "textInputWrapped", getString(R.string.username));
        mUsernameRow.setRequired(true);
        sectionDescriptor.addRow(mUsernameRow);

        mEmailRow = RowDescriptor.newInstance("email", "emailTextInputWrapped", getString(R.string.email));
        mEmailRow.setRequired(true);
        mEmailRow.addValidator(new EmailValidator());
        sectionDescriptor.addRow(mEmailRow);

        // When social data with a "name" loads, the password row is not created, so mPasswordRow
        // stays null; it may only be read when validate is called with isSocial false.
        if (getIntent().hasExtra("user_info")) {
            try {
                // Must run after the username and email rows exist, because it sets their values.
                loadSocialUserData();
            } catch (JSONException e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().log("Error parsing social data json");
            }
        }
        // If the JSON failed to parse, the constructor threw before assigning, so mSocialUserData
        // stays null and the form falls back to a password sign-up.
        if (mSocialUserData == null || !mSocialUserData.has("name")) {
            mPasswordRow = RowDescriptor.newInstance("password", "passwordTextInputWrapped", getString(R.string.password));
            mPasswordRow.setRequired(true);
            sectionDescriptor.addRow(mPasswordRow);
        }

        mFormDescriptor.addSection(sectionDescriptor);
    }

    /**
     * Reads every social extra from the intent, then prefills the rows when the data has a name.
     */
    public void loadSocialUserData() throws JSONException {
        mSocialUserData = new JSONObject(getIntent().getStringExtra("user_info"));
        mSocialType = getIntent().getStringExtra("social_type");
        String socialTypeDisplay = getIntent().getStringExtra("social_type_display");
        mSocialAccessToken = getIntent().getStringExtra("access_token");

        if (mSocialUserData != null && mSocialUserData.has("name")) {
            // Spaces are removed so the full name can serve as a username, e.g. "first last"
            // becomes "firstlast".
            mUsernameRow.setValue(new Value<>(mSocialUserData.getString("name").replace(" ", "")));
            if (mSocialUserData.has("email")) {
                mEmailRow.setValue(new Value<>(mSocialUserData.getString("email")));
            }
            // With no password row, email is the last input, so the keyboard shows Done.
            mEmailRow.setImeOption(EditorInfo.IME_ACTION_DONE);
        }

    }

    /**
     * Uses the same test that initForm uses to omit the password row, so the social path runs
     * exactly when no password row exists.
     */
    private void attemptCreateAppropriateAccount() {
        if (mSocialUserData != null && mSocialUserData.has("name")) {
            attemptCreateSocialAccount();
        }
        else {
            attemptCreateAccount();
        }
    }

    private boolean validate(boolean isSocial) {
        FormValidation formValidation = mFormDescriptor.getFormValidation(mListView);
        boolean isValid = formValidation.isValid();
        // Library messages are joined one per line, and the checks below add their own text to
        // this string.
        String errorMessage = TextUtils.join("\n", formValidation.getValidationErrorMessages());

        if (!isSocial) {
            String passwordValue = mPasswordRow.getValueData();

            // The extra password message is added only when the form otherwise passed, so it never
            // joins existing library errors.
            if (isValid && passwordValue == null) {
                errorMessage += getString(R.string.signupPasswordRequired);
                isValid = false;
            }
        }
        else {
            if (mSocialAccessToken == null) {
                // The social type is formatted into the message shown for a missing token.
                errorMessage += getString(R.string.signupSocialLoggedOut, mSocialType);
                isValid = false;
            }
        }

        // A toast appears only when there is text to show; the boolean alone decides whether the
        // request is sent.
        if (!errorMessage.isEmpty()) {
            Toast.makeText(this.getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
        }
        return isValid;
    }

    // Create account with username, email and password.
    public void attemptCreateAccount() {
        if (validate(false)) {
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("username", mUsernameRow.getValueData());
            builder.add("email", mEmailRow.getValueData());
            // The same password fills both password1 and password2, and tos is sent as "on"; the
            // form has no confirm field or terms checkbox of its own.
            builder.add("password1", mPasswordRow.getValueData());
            builder.add("password2", mPasswordRow.getValueData());
            builder.add("tos", "on");

            Request request = AppHelpers.buildCSRFPostRequest("user/register-free-account/", builder);
            // The password is passed along so loadAccount can store it on the shared account; the
            // social path passes null.
            postSignupRequest(request, mPasswordRow.getValueData());
        }
    }

    // Create account from the data of a social sign-in.
    public void attemptCreateSocialAccount() {
        if (validate(true)) {
            //First get our user json
            LinkedTreeMap<String, Object> dict = new LinkedTreeMap<>();
            LinkedTreeMap<String, Object> userInfo = new LinkedTreeMap<>();

            String faceDict = null;
            try {
                // The user may have edited the prefilled username or email, so the current row
                // values overwrite the social data before it is copied.
                mSocialUserData.put("username", mUsernameRow.getValueData());
                mSocialUserData.put("email", mEmailRow.getValueData());

                // JSONObject.get throws JSONException for a missing key. So if any of username,
                // email, name, last_name, first_name or id is absent, the catch shows an error and
                // no request is sent.
                dict.put("username", (String) mSocialUserData.get("username"));
                dict.put("email", (String) mSocialUserData.get("email"));
                dict.put("fullname", (String) mSocialUserData.get("name"));
                dict.put("last_name", (String) mSocialUserData.get("last_name"));
                dict.put("first_name", (String) mSocialUserData.get("first_name"));

                userInfo.put("details", dict);
                userInfo.put("response", mSocialUserData);
                userInfo.put("uid", mSocialUserData.get("id"));
                userInfo.put("username", mSocialUserData.get("username"));
                userInfo.put("access_token", mSocialAccessToken);
                userInfo.put("tos", "on");

                // The social type becomes the endpoint segment, so a type X posts to
                // "create_social_user/X/".
                faceDict = mSocialType;

                FirebaseCrashlytics.getInstance().log(faceDict + " dict");
            } catch (JSONException e) {
                e.printStackTrace();
                displayError(R.string.accountCreationUnknownErrorMessage);
                return;
            }
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("user_info", GsonHelper.getGson().toJson(userInfo));
            postSignupRequest(AppHelpers.buildCSRFPostRequest("create_social_user/" + faceDict + "/", builder), null);
        }
    }

    private void postSignupRequest(Request request, String passwordStringIfAvailable) {
        // The spinner appears before the call, and the handled outcomes below dismiss it. The
        // success path uses dismissSpinnerWithoutUnlocking before moving on to onboarding.
        showSpinner(TimeoutLoadingDialogFragment.newInstance());

        OkHttpClient client = AppHelpers.createOkHttpClient();

        // enqueue sends the request asynchronously and runs the callback when the call completes,
        // not inside this method.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                dismissSpinner();
                displayError(R.string.accountCreationUnknownErrorMessage);
                if (!(e instanceof UnknownHostException)) { // host lookup failures are not reported
                    FirebaseCrashlytics.getInstance().log("Network error in " + getClass().getSimpleName());
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response == null) {
                    displayError(R.string.accountCreationUnknownErrorMessage);
                    FirebaseCrashlytics.getInstance().recordException(new Exception("Null response from OkHttp"));
                    dismissSpinner();
                    return;
                }

                try {
                    // A 2xx reply with a body is parsed as the new account, and a 2xx reply with
                    // an empty body shows the creation error. A 400 reply is shown as field
                    // errors, and any other code shows the unknown error.
                    if (response.isSuccessful()) {
                        String responseBodyString = response.body().string();
                        FirebaseCrashlytics.getInstance().log(responseBodyString);

                        if (!responseBodyString.isEmpty()){
                            try {
                                // Malformed JSON raises JsonParseException, which the catch below
                                // turns into the unknown error.
                                final LinkedTreeMap<String, Object> userMap = GsonHelper.fromJson(responseBodyString, LinkedTreeMap.class);

                                // The shared account is filled before loadUserData runs.
                                loadAccount(userMap, passwordStringIfAvailable);

                                if (mSocialType != null) {
                                    if (mSocialType.equals("apple-id")) {
                                        // Apple sign-in stores the session returned in the response
                                        String session = (String) userMap.get("sessionid");
                                        ETMAccount.setSession(session);
                                    }
                                }

                                LoginHelper.loadUserData(new com.ixbetix.helper_interfaces.Callback() {
                                    @Override
                                    public void failure() {
                                        dismissSpinner();
                                        displayError(R.string.accountCreationUnknownErrorMessage);
                                    }

                                    @Override
                                    public void success() {
                                        dismissSpinnerWithoutUnlocking();
                                        FirebaseAnalytics.getInstance(SharedWebViewApplication.getSharedContext()).logEvent("sign_up", null);

                                        // move to onboarding.
                                        Intent intent = new Intent(SignupActivity.this, OnboardingStep1UnitsActivity.class);
                                        // The onboarding screen is told to unlock, since the
                                        // spinner was dismissed without unlocking.
                                        intent.putExtra("unlock", true);
                                        startActivity(intent);
                                    }
                                });

                            } catch (JsonParseException jsonEx) {
                                dismissSpinner();
                                displayError(R.string.accountCreationUnknownErrorMessage);
                            }
                        }
                        else {
                            dismissSpinner();
                            displayError(R.string.accountCreationErrorMessage);
                        }
                    } else if (response.code() == 400) {
                        dismissSpinner();

                        String bodyString = response.body().string();
                        displayValidationErrors(bodyString);
                    } else {
                        dismissSpinner();
                        displayError(R.string.accountCreationUnknownErrorMessage);
                    }
                } finally {
                    // The finally block closes the body on every outcome after the null check,
                    // including the error branches.
                    response.body().close();
                }
            }
        });
    }

    /**
     * Copies the reply's user_name, active, plan_type, email and authentication_type onto the
     * shared account. The password is null for social sign-ups.
     */
    private void loadAccount(Map<String, Object> userMap, String passwordStringIfAvailable) {
        ETMAccount account = ETMAccount.getSharedAccount();
        account.userName = (String) userMap.get("user_name");
        account.password = passwordStringIfAvailable;
        account.active = (Boolean) userMap.get("active");
        account.planType = (String) userMap.get("plan_type");
        account.email = (String) userMap.get("email");
        account.authenticationType = (String) userMap.get("authentication_type");
        ETMAccount.setSharedAccount(account);
    }

    /**
     * Expects a JSON object that maps each field to a list of messages. Messages under "__all__"
     * are listed as they are; any other key is capitalized with AppHelpers.capitalize and
     * prefixed. For example, {"__all__":["a"],"email":["b"]} shows the title, a blank line, "a",
     * then the capitalized "email" followed by " : b".
     */
    private void displayValidationErrors(String jsonErrorMessage) {
        LinkedTreeMap<String, Object> errorKeys = GsonHelper.fromJson(jsonErrorMessage, LinkedTreeMap.class);
        String returnString = getString(R.string.loginErrorTitle) + "\n\n";

        for (String key : errorKeys.keySet()) {
            ArrayList<String> errors = (ArrayList<String>) errorKeys.get(key);
            if (key.equalsIgnoreCase("__all__")) {
                returnString += TextUtils.join("\n", errors) + "\n";
            } else {
                returnString += AppHelpers.capitalize(key) + " : " + TextUtils.join("\n", errors) + "\n";
            }
        }
        displayError(returnString);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Home takes the same route as the back button, and actionCreate does the same as the
        // create button.
        switch (id){
            case android.R.id.home:
                AppHelpers.backDownToLoginOrSignup(this);
                return true;
            case R.id.actionCreate:
                attemptCreateAppropriateAccount();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
