package com.zenrivik.apos;

import android.content.SharedPreferences;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Posts val to the service path passed as the first execute argument, as DeviceTokenAsyncTask
 * does, and hands the reply to the delegate under the tag "dyLink".
 */
public class dyLinksAsyncTask extends DeviceTokenAsyncTask
{
	private TaskDelegate delegate;

	dyLinksAsyncTask(SharedPreferences pref, TaskDelegate delegate, List<NameValuePair> val)
	{
		super(pref, delegate, val);
		this.delegate = delegate;
	}

	@Override
	protected void onPostExecute(String result)
	{
		// A null reply is dropped; the delegate is called only with a non-null result.
		if(result != null)
			delegate.taskResult("dyLink",result,"");
	}
}
