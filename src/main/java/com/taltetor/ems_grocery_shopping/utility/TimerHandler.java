/*
 * Fires Callback.onTimeOut with the stored id, first after interval ms and then every interval ms,
 * through a Handler on the thread that called start. start cancels any running Timer and creates a
 * fresh one, because a cancelled Timer cannot schedule again.
 */
package com.taltetor.ems_grocery_shopping.utility;

import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

public class TimerHandler {

    public interface Callback {
        public void onTimeOut(final int requestId);
    }

    private Timer timer = new Timer();
    private long interval;
    private int timerId;
    private Callback callback;

    public TimerHandler(final int id, final long milliseconds, final Callback callbackMethod) {
        timerId = id;
        interval = milliseconds;
        callback = callbackMethod;
    }

    public void start () {
        stop();
        timer = new Timer();
        // The no-argument Handler binds to the calling thread's Looper, so start needs a thread
        // that has one.
        final Handler handler = new Handler();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (callback != null) {
                                callback.onTimeOut(timerId);
                            }
                        } catch (Exception e) {
                            // A callback that throws cancels all further firings.
                            stop();
                            e.printStackTrace();
                        }
                    }
                });
            }
        };

        timer.schedule(task, interval, interval);
    }

    public void stop () {
        if (timer != null) {
            timer.cancel();
        }
    }
}
