/*
 * Posts a user abstract feedback request off the UI thread and hands the raw response to the
 * delegate.
 */
package com.zenrivik.apos;

import android.content.SharedPreferences;
import android.os.AsyncTask;

public class UserAbstractFeedbackAsyncTask extends AsyncTask<String, String, String>{

	SharedPreferences pref;
	SharedPreferences.Editor editor;
    private TaskDelegate delegate;

	UserAbstractFeedbackAsyncTask(SharedPreferences pref,TaskDelegate delegate) {		
		this.pref = pref;
		this.editor = this.pref.edit();
        this.delegate = delegate;
	}


	@Override
	protected String doInBackground(String... params) {
		ServiceHandler servicehandler = new ServiceHandler();
		// Only params[0] is used, as the path appended to the base URL, and this call uses the
		// two-argument POST overload.
		return servicehandler.makeServiceCall(MyApplication.geturl_new()+params[0],ServiceHandler.POST);
	}
	
    @Override
    protected void onPostExecute(String result) {
		this.delegate.taskResult("SyncUserAbstractFeeback", result,null);
    }

}
