/*
 * The callback a request gives the class of the finished task to.
 */
package de.obnebex.listener;

import android.os.AsyncTask;

public interface OnAsyncTaskCompleteListener {
    void onAsyncTaskComplete(Class<? extends AsyncTask> asyncTaskClass);
}
