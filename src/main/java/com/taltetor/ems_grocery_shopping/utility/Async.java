/*
 * Runs work off the calling thread. runSingleTask wraps one Task in a list for series, which
 * starts a new thread that performs the tasks in order. That thread reports each task's outcome to
 * the Callback.
 */
package com.taltetor.ems_grocery_shopping.utility;

import com.taltetor.ems_grocery_shopping.public_api.EMSException;

import java.util.ArrayList;

public class Async {

    public static Async runSingleTask(Task theTask, final Async.Callback callback) {
        Async theAsync = new Async();
        ArrayList<Task> theTasks = new ArrayList<>();
        theTasks.add(theTask);
        // Returns at once. The task may not have run yet when the caller gets the Async back.
        theAsync.series(theTasks, callback);
        return theAsync;
    }

    private void series( final ArrayList<Task> tasks, final Callback listener ) {
        Thread theThread = new Thread( new Runnable() {
            @Override
            public void run() {
                EMSException error = null;
                for ( Task theTask: tasks ) {
                    try {
                        // The boolean result is not checked; only a thrown EMSException counts as
                        // failure.
                        theTask.performTask();
                    } catch ( EMSException e ) {
                        error = e;
                    }
                    if ( listener != null ) {
                        // This call runs on the worker thread, not on the caller's.
                        listener.onAsyncComplete( error, theTask );
                    }
                }
            }
        } );
        theThread.setPriority( Thread.MAX_PRIORITY );
        theThread.setName( "series" );
        theThread.start();
    }

    public interface Task {
        /**
         * Perform the task in the current thread.
         * @return true if the task was successfully performed, false otherwise.
         * @throws EMSException if the task failed
         */
        boolean performTask() throws EMSException;
    }

    public interface Callback {
        void onAsyncComplete( EMSException result, Task theTask );
    }

}
