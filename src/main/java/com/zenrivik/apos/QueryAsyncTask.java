/*
 * Sends one POST request in the background and hands the response string to a TaskDelegate under
 * the tag "SyncQuery". execute needs two strings: params[0] is appended to
 * MyApplication.geturl_new() to form the address, and params[1] is sent with the call.
 */
package com.zenrivik.apos;

import android.content.SharedPreferences;
import android.os.AsyncTask;

public class QueryAsyncTask extends AsyncTask<String, String, String> {
    private TaskDelegate delegate;
    SharedPreferences pref;
    SharedPreferences.Editor editor;

    QueryAsyncTask(SharedPreferences pref, TaskDelegate delegate)
    {
        this.pref = pref;
        this.editor = this.pref.edit();
        this.delegate = delegate;
    }

    @Override
    protected String doInBackground(String... params) {

        String query = MyApplication.geturl_new();
        query += params[0];
        ServiceHandler sh = new ServiceHandler();
        return sh.makeServiceCall(query, ServiceHandler.POST, params[1]);
    }

    @Override
    protected void onPostExecute(String data)
    {
        this.delegate.taskResult("SyncQuery", data, null);
    }
}
