package com.zenrivik.apos;

import android.content.SharedPreferences;
import android.os.AsyncTask;

/**
 * Fetches one page of topics. paramValue[0] is the path and query appended to
 * MyApplication.geturl_new().
 */
public class TopicsAsyncTask extends AsyncTask<String, String, String> {

    SharedPreferences pref;
    SharedPreferences.Editor editor;
    private TaskDelegate delegate;

    TopicsAsyncTask(SharedPreferences pref, TaskDelegate delegate) {
        this.pref = pref;
        this.editor = pref.edit();
        this.delegate = delegate;
    }

    @Override
    protected String doInBackground(String... paramValue) {

        ServiceHandler sh = new ServiceHandler();

        return sh.makeServiceCall(MyApplication.geturl_new()+paramValue[0], ServiceHandler.POST);

    }

    @Override
    protected void onPostExecute(String result) {
        // A null response (failed request) is passed on too, so the delegate closes its dialog. The
        // delegate's task name is always "Topics".
        delegate.taskResult("Topics", result, "");
    }

}
