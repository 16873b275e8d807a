/*
 * Ends the user's session in the app. When asked, it first posts a logout request to the server
 * asynchronously and always deletes the local "sessionid" cookie right after queueing it, without
 * waiting for the reply. It then resets static flags, optionally removes stored accounts and the
 * Facebook login, and resets the shared bridge. Finally it notifies "logout" listeners through
 * ModelEventHandler and calls the JavaScript "logout" handler if a bridge is available.
 */
package com.ixbetix.helper_classes;

import com.ixbetix.AppHelpers;
import com.ixbetix.AppServerUrl;
import com.ixbetix.libraries.WebViewJavascriptBridge;
import com.ixbetix.models.ETMAccount;
import com.facebook.login.LoginManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class LogoutHelper {
	private static final String TAG = "LogoutHelper";

	public static void logout(boolean clearCredentials) {
		// The one-argument form always expires the session on the server as well.
		logout(clearCredentials, true);
	}

	private static void logoutOfServer() {
		OkHttpClient client = AppHelpers.createOkHttpClient();
		FormBody.Builder formBuilder = new FormBody.Builder();

		try {
			Request request = AppHelpers.buildCSRFPostRequest("user/logout_app/", formBuilder);
			if (request != null) {
				// enqueue runs the request on OkHttp's own thread; failures are ignored, so
				// logging out never waits on the network.
				client.newCall(request).enqueue(new Callback() {
					@Override
					public void onFailure(Call call, IOException e) {
						// we couldn't connect to server so just fail silently
					}

					@Override
					public void onResponse(Call call, Response response) throws IOException {
						if (response == null) {
							FirebaseCrashlytics.getInstance().recordException(new Exception("Null response from OkHttp"));
							return;
						}
						FirebaseCrashlytics.getInstance().log("site logout completed");
						// Closing the body frees the connection, since the response content is
						// never read.
						response.body().close(); // try to prevent resource leak
					}
				});
			} else {
				FirebaseCrashlytics.getInstance().log("Null Request in AppHelpers.logout");
			}
		} catch (IllegalStateException e) {
			// Only IllegalStateException from building or queueing the request is caught; it is
			// logged and the cookie is still deleted.
			FirebaseCrashlytics.getInstance().log(e.toString());
		}


		// Runs even when the request was null or threw, so the local session cookie is always
		// removed.
		AppHelpers.deleteCookie(AppServerUrl.getAppBaseUrl(), "sessionid");
	}

	public static void logout(boolean clearCredentials, boolean expireOnServer) {
		if (expireOnServer) {
			logoutOfServer();
		}

		AppHelpers.resetStaticFlags();

		FirebaseCrashlytics.getInstance().log("Logout events fired");

		if (ETMAccount.getSharedAccount() != null && ETMAccount.getSharedAccount().userName != null) {
			FirebaseCrashlytics.getInstance().log("User logging out: " + ETMAccount.getSharedAccount().userName);
		}

		if (clearCredentials) {
			FirebaseCrashlytics.getInstance().log("Clearing stored credentials");
			ETMAccount.removeAccounts();
			LoginManager.getInstance().logOut(); // also log out of Facebook
		}

		// The bridge is reset before the "logout" handler call below, so that call goes to
		// whatever getSharedJSBridge returns after the reset.
		AppHelpers.resetSharedJSBridge();

		// Listeners registered under the "logout" key get null as their input.
		ModelEventHandler.triggerCustomEvent("logout", null);

		if (AppHelpers.getSharedJSBridge() != null) {
			FirebaseCrashlytics.getInstance().log("telling js to logout");
			AppHelpers.getSharedJSBridge().callHandler("logout", null, new WebViewJavascriptBridge.WVJBResponseCallback() {
				@Override
				public void callback(String data){
					FirebaseCrashlytics.getInstance().log("js logout completed");
				}
			});
		} else {
			FirebaseCrashlytics.getInstance().log("sharedJSBridge null already during logout");
		}
	}
}
