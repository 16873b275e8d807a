/*
 * Turns Android connectivity broadcasts into EventBus events: a lost event on each broadcast that
 * reports no connectivity, and a restored event only for the first connected broadcast after a
 * loss. startListening and stopListening are synchronized and guarded by mListening, so the
 * receiver is registered at most once and unregistered only while registered.
 */
package com.ixbetix.helper_classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.ixbetix.events.NetworkConnectionLostEvent;
import com.ixbetix.events.NetworkConnectionRestoredEvent;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.greenrobot.eventbus.EventBus;

public class NetworkConnectivityListener {
	private static final String TAG = "NetworkConnectivityLis";
	private ConnectivityBroadcastReceiver mReceiver = new ConnectivityBroadcastReceiver();
	private Context mContext;
	private boolean mListening;

	public class ConnectivityBroadcastReceiver extends BroadcastReceiver {
		/**
		 * Makes restoration fire only after a loss; connected broadcasts that arrive when no loss
		 * was seen are ignored.
		 */
		private boolean mLostConnection;

		public void connectionLost() {
			mLostConnection = true;

			// notify subscribers that the network connection is gone
			EventBus.getDefault().post(new NetworkConnectionLostEvent());
		}

		public void connectionRestored() {
			mLostConnection = false;

			// pass along an event so we can trigger that network connection is there now
			EventBus.getDefault().post(new NetworkConnectionRestoredEvent());
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without this extra defaults to false and is treated as connected.
			boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

			if (noConnectivity) {
				FirebaseCrashlytics.getInstance().log("Network connection lost");
				connectionLost();
			} else {
				if (mLostConnection) {
					FirebaseCrashlytics.getInstance().log("Network connection restored");
					connectionRestored();
				}
			}
		}
	}

	public ConnectivityBroadcastReceiver getReceiver() {
		return mReceiver;
	}

	public synchronized void startListening(Context context) {
		if (!mListening) {
			// The context is kept so stopListening unregisters from the same context that
			// registered the receiver.
			mContext = context;

			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

			mContext.registerReceiver(mReceiver, filter);
			mListening = true;
		}
	}

	public synchronized void stopListening() {
		if (mListening) {
			// The context is cleared after unregistering, and mListening is reset, so a later
			// startListening can register again.
			mContext.unregisterReceiver(mReceiver);
			mContext = null;
			mListening = false;
		}
	}
}
