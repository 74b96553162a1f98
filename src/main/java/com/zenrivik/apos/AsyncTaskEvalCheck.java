/*
 * Runs a POST in the background to MyApplication.geturl_new() plus params[0]. On the UI thread it
 * passes the response and the stored preferences to EvaluationStatus.setEvaluationStatus. It then
 * signals the delegate with the tag "EvalCheck" and null payloads, so the delegate learns only
 * that the check ended, never the response itself.
 */
package com.zenrivik.apos;

import android.content.SharedPreferences;
import android.os.AsyncTask;

public class AsyncTaskEvalCheck extends AsyncTask<String, String, String> {
    /**
     * Receives each response together with the preferences given to the constructor.
     */
    EvaluationStatus evl = new EvaluationStatus();
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    private TaskDelegate delegate;

    AsyncTaskEvalCheck(SharedPreferences prefs, TaskDelegate delegate) {
        this.pref = prefs;
        editor = pref.edit();
        this.delegate = delegate;
    }

    @Override
    protected String doInBackground(String... params) {

        String url = MyApplication.geturl_new() + params[0];

        ServiceHandler sh = new ServiceHandler();

        return sh.makeServiceCall(url, ServiceHandler.POST);

    }

    @Override
    protected void onPostExecute(String result) {

        // The finally block signals completion even when parsing throws; a null response (failed
        // request) gets the same signal, so the delegate's wait ends.
        if(result!=null) {

            try {
               evl.setEvaluationStatus(pref, result);
            } catch (Exception e) {
            }
            finally {
                delegate.taskResult("EvalCheck", null, null);

            }
        }
        else
            delegate.taskResult("EvalCheck", null, null);

    }
}
