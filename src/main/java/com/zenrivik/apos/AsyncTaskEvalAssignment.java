/*
 * Runs a POST in the background to MyApplication.geturl_new() plus the first parameter. On the UI
 * thread it gives the raw response to the delegate under the tag "EvalAssignment".
 */
package com.zenrivik.apos;

import android.content.SharedPreferences;
import android.os.AsyncTask;

public class AsyncTaskEvalAssignment extends AsyncTask<String, String, String> {
    EvaluationStatus evl = new EvaluationStatus();
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    private TaskDelegate delegate;

    AsyncTaskEvalAssignment(SharedPreferences prefs, TaskDelegate delegate) {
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

        // A null response (failed request) is passed on too, so the delegate's wait ends.
        delegate.taskResult("EvalAssignment",result,null);
    }
}
