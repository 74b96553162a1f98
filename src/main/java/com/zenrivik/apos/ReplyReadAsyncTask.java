/*
 * Posts the path given as the first parameter, appended to MyApplication's base URL, through
 * ServiceHandler in the background, then reports the response to the delegate under the name
 * "ReplyRead". A null response is dropped and the delegate is not called.
 */
package com.zenrivik.apos;

import android.content.SharedPreferences;
import android.os.AsyncTask;

public class ReplyReadAsyncTask extends AsyncTask<String, String, String> {

	SharedPreferences pref;
	SharedPreferences.Editor editor;
	 private TaskDelegate delegate;
	 
	 ReplyReadAsyncTask(SharedPreferences sp, TaskDelegate delegate) { 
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
		if (result != null) {
			
				delegate.taskResult("ReplyRead",result,"");
		
		}
	}
}
