/*
 * Posts form name-value pairs to a server path in the background and reports the reply to its
 * delegate as Follow.
 */
package com.zenrivik.apos;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.util.List;

import org.apache.http.NameValuePair;

public class FollowAsyncTask extends AsyncTask<String, String, String> 
{
	List<NameValuePair> _val = null;

	private TaskDelegate delegate;
	SharedPreferences pref;
    SharedPreferences.Editor editor;

	FollowAsyncTask(SharedPreferences _pref, TaskDelegate d, List<NameValuePair> _valpairs)
	{
		pref = _pref;
		editor = pref.edit();
		delegate = d;
		_val = _valpairs;
	}

	@Override
	protected String doInBackground(String... args) 
	{
		// 2 - POST
		return new ServiceHandler().makeServiceCallNew(MyApplication.geturl_new() + args[0], ServiceHandler.POST, _val);
	}

	@Override
	protected void onPostExecute(String result) 
	{
		// A null reply produces no callback, so the delegate hears nothing in that case.
		if (result != null)
			delegate.taskResult("Follow", result, "");
	}
}
