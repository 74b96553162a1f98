package com.zenrivik.apos;

import android.content.SharedPreferences;
import android.os.AsyncTask;

/**
 * POSTs with no body to geturl_new() + args[0].
 */
public class ForumAsyncTask extends AsyncTask<String, String, String>
{
	private TaskDelegate delegate;
	SharedPreferences pref;
    SharedPreferences.Editor editor;
    
	ForumAsyncTask(SharedPreferences _pref, TaskDelegate d)
	{
		pref = _pref;
	    editor = pref.edit();
	    delegate = d;
	}
	
	@Override
	protected String doInBackground(String... args) 
	{
		// 2 - POST
		return new ServiceHandler().makeServiceCall(MyApplication.geturl_new() + args[0], ServiceHandler.POST);
	}
	
	@Override
	protected void onPostExecute(String result)
	{
		// A null result (failed request) is passed on too, so the delegate closes its dialog.
		delegate.taskResult("Forum", result, null);
	}
}
