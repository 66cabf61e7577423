package com.fentenix.interfaces;

import android.os.AsyncTask;

/**
 * Stand-in for the pay SDK's background task (the pay SDK can't be had here): runs work() off the
 * main thread and hands its result to the callback on the main thread.
 */
public abstract class AbstractAsyncTask extends AsyncTask<Void, Void, Object> {
    public interface Callback {
        void onCallback(Object callbackObj);
    }

    private final Callback callback;

    protected AbstractAsyncTask(Callback callback) {
        this.callback = callback;
    }

    protected abstract Object work() throws Exception;

    @Override
    protected Object doInBackground(Void... voids) {
        try {
            return work();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        callback.onCallback(result);
    }
}
