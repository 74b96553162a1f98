package com.zenrivik.apos;

import android.content.SharedPreferences;
import android.os.AsyncTask;

/**
 * Fetches one page of replies on a background thread and passes the raw JSON text to the delegate
 * as "Reply".
 */
public class ReplyAsyncTask extends AsyncTask<String, String, String> {

	SharedPreferences pref;
	SharedPreferences.Editor editor;
	 private TaskDelegate delegate;
	 
	 ReplyAsyncTask(SharedPreferences sp, TaskDelegate delegate) { 
		    pref = sp;
			editor = pref.edit();
	        this.delegate=delegate;
	 } 
	@Override
	protected String doInBackground(String... params) {

		// Creating service handler class instance
		ServiceHandler sh = new ServiceHandler();

		// Making a request to url and getting response
		return sh.makeServiceCall(MyApplication.geturl_new() + params[0], ServiceHandler.POST);
	}

	@Override
	protected void onPostExecute(String result) {
		// A null response (failed request) is passed on too, so the delegate closes its dialog.
		delegate.taskResult("Reply",result,"");
	}
}
