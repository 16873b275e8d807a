/*
 * Tracks connectivity broadcasts and passes the last known state on to registered listeners.
 * Activities call create to add a listener and register the shared receiver for connectivity
 * changes, and destroy to undo both. Each broadcast updates connected, and then every listener
 * gets networkAvailable or networkUnavailable. A listener added later is told the current state at
 * once. While the state is still unknown, nobody is notified.
 */
package com.taltetor.ems_grocery_shopping.utility;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.taltetor.ems_grocery_shopping.api.EMSAPI;

import java.util.ArrayList;
import java.util.List;

public class NetworkStateReceiver extends BroadcastReceiver
{

	protected List listeners = new ArrayList();
	/**
	 * Null until a broadcast decides the state, then true or false; notifyState stays silent while
	 * it is null.
	 */
	protected Boolean connected = null;

	public static void create(Activity context, NetworkStateReceiverListener callback)
	{
		// The receiver comes from EMSAPI, so listeners added through every call build up on that
		// one instance until destroy removes them.
		NetworkStateReceiver networkStateReceiver = EMSAPI.getNetworkStateReceiver();
		networkStateReceiver.addListener(callback);
		context.registerReceiver(networkStateReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
	}

	/**
	 * Undoes create for an activity that is finishing: its listener is no longer notified and the
	 * shared receiver is no longer registered with it.
	 */
	public static void destroy(Activity context, NetworkStateReceiverListener callback)
	{
		NetworkStateReceiver networkStateReceiver = EMSAPI.getNetworkStateReceiver();
		networkStateReceiver.listeners.remove(callback);
		context.unregisterReceiver(networkStateReceiver);
	}

	private void notifyState(NetworkStateReceiverListener listener)
	{
		if(connected == null || listener == null)
			return;

		if(connected == true)
			listener.networkAvailable();
		else
			listener.networkUnavailable();
	}

	private void notifyStateToAll()
	{
		for (Object listener : listeners)
			notifyState((NetworkStateReceiverListener) listener);
	}

	public void addListener(NetworkStateReceiverListener l)
	{
		listeners.add(l);
		notifyState(l);
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// A broadcast with no extras is ignored, so both the state and the listeners stay as they
		// were.
		if(intent == null || intent.getExtras() == null)
			return;

		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = manager.getActiveNetworkInfo();

		// If the active network is not connected and the broadcast does not set
		// EXTRA_NO_CONNECTIVITY, connected keeps its previous value. Every listener is still
		// notified again with that value.
		if(ni != null && ni.getState() == NetworkInfo.State.CONNECTED)
			connected = true;
		else if(intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false))
			connected = false;

		notifyStateToAll();
	}

	public interface NetworkStateReceiverListener
	{
		void networkAvailable();
		void networkUnavailable();
	}
}
