/*
 * Calls Callback.onDelayTimeout with the given id once delayMs has passed, by posting itself to an
 * Android Handler.
 */
package com.taltetor.ems_grocery_shopping.utility;

import android.os.Handler;

public class DelayHandler implements Runnable {

	private final String delayId;
	private final Callback callback;

	public static void delay( final String delayId, final int delayMs, final Callback callback ) {
        new DelayHandler(delayId, delayMs, callback);
	}

	DelayHandler( final String delayId, final int delayMs, final Callback callback ) {
		this.delayId = delayId;
		this.callback = callback;

		// The no-argument Handler binds to the calling thread's Looper, so delay needs a Looper
		// thread, and the callback runs there.
		Handler handler = new Handler();
	    handler.postDelayed( this, delayMs );
	}

	@Override
	public void run() {
		callback.onDelayTimeout( delayId );
	}


	public interface Callback {
		void onDelayTimeout( String delayId );
	}
}
