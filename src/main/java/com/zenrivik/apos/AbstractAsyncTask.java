/*
 * Runs a POST in the background to MyApplication.geturl_new() plus the first parameter. Back on
 * the UI thread, it passes the raw response to the delegate under the tag "SyncAbstract".
 */
package com.zenrivik.apos;

import android.content.SharedPreferences;
import android.os.AsyncTask;

public class AbstractAsyncTask extends AsyncTask<String, String, String> {
    SharedPreferences pref;
    SharedPreferences.Editor editor;

    private TaskDelegate delegate;

    AbstractAsyncTask(SharedPreferences prefs, TaskDelegate delegate) {
        this.pref = prefs;
        editor = pref.edit();
        this.delegate = delegate;
    }

    @Override
    protected String doInBackground(String... params) {

        // Only params[0] is read, and it is appended to the base URL with no separator added.
        String url = MyApplication.geturl_new() + params[0];

        ServiceHandler sh = new ServiceHandler();

        return sh.makeServiceCall(url, ServiceHandler.POST);
    }

    @Override
    protected void onPostExecute(String result) {

        delegate.taskResult("SyncAbstract", result, null);
    }
}
