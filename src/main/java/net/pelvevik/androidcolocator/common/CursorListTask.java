/*
 * Runs a subclass's buildResult on a background thread against the first cursor passed to execute,
 * then hands the list to a listener on the main thread. The context and listener are held only
 * weakly, so the task never keeps them alive.
 */
package net.pelvevik.androidcolocator.common;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class CursorListTask extends AsyncTask<Cursor, Void, List> {

    public interface ResultListener {
        void onResult(List result);
    }

    private WeakReference<ResultListener> listenerRef;
    private WeakReference<Context> contextRef;

    public CursorListTask(Context context, ResultListener listener) {
        listenerRef = new WeakReference<>(listener);
        contextRef = new WeakReference<>(context);
    }

    public void cancelListener() {
        listenerRef = null;
    }

    protected abstract List buildResult(Context context, Cursor cursor);

    @Override
    protected List doInBackground(Cursor... params) {
        Context context = contextRef == null ? null : contextRef.get();
        if (context != null && params.length > 0) {
            return buildResult(context, params[0]);
        } else {
            return null;
        }
    }

    @Override
    protected void onPostExecute(List result) {
        // After cancelListener, or once the listener has been collected, the result is silently
        // dropped.
        ResultListener listener = listenerRef == null ? null : listenerRef.get();
        if (listener != null) {
            listener.onResult(result);
        }
    }
}
