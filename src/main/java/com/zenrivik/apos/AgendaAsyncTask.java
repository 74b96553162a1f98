/*
 * Runs a POST in the background to MyApplication.geturl_new() plus params[0], passing params[1] to
 * makeServiceCall too. On the UI thread it gives the response to the delegate under the tag
 * "SyncAgenda".
 */
package com.zenrivik.apos;

import android.content.SharedPreferences;
import android.os.AsyncTask;

public class AgendaAsyncTask extends AsyncTask<String, String, String> {
    SharedPreferences pref;
    SharedPreferences.Editor editor;

    private TaskDelegate delegate;

    AgendaAsyncTask(SharedPreferences prefs, TaskDelegate delegate) {
        this.pref = prefs;
        editor = pref.edit();
        this.delegate = delegate;
    }

    @Override
    protected String doInBackground(String... params) {

        String url = MyApplication.geturl_new() + params[0];

        ServiceHandler sh = new ServiceHandler();

        // Callers must pass at least two strings; with only one, params[1] throws
        // ArrayIndexOutOfBoundsException.
        return sh.makeServiceCall(url, ServiceHandler.POST, params[1]);
    }

    @Override
    protected void onPostExecute(String result) {

        delegate.taskResult("SyncAgenda", result, null);
    }
}
