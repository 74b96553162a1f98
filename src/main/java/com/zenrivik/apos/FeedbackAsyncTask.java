/*
 * Posts a request body to the server in the background and hands the reply to the delegate tagged
 * SyncFeedback.
 */
package com.zenrivik.apos;

import android.content.SharedPreferences;
import android.os.AsyncTask;

public class FeedbackAsyncTask extends AsyncTask<String, String, String>
{
	private TaskDelegate delegate;
	SharedPreferences pref;
    SharedPreferences.Editor editor;
	FeedbackAsyncTask(SharedPreferences _pref, TaskDelegate d)
	{
		pref = _pref;
	    editor = pref.edit();
	    delegate = d;
	}
	
	/**
	 * args[0] is appended to the base URL and args[1] is the body; a null reply still reaches the
	 * delegate.
	 */
	@Override
	protected String doInBackground(String... args) 
	{
		// 2 - POST
		return new ServiceHandler().makeServiceCall(MyApplication.geturl_new() + args[0], ServiceHandler.POST, args[1]);
	}
	
	@Override
	protected void onPostExecute(String result)
	{
		delegate.taskResult("SyncFeedback", result, null);
	}
}
