/*
 * Runs a multipart POST off the main thread and hands the response to a TaskDelegate.
 * doInBackground joins MyApplication.geturl_new() with the first parameter, such as "forum/topic".
 * onPostExecute then passes the result string on, with err and tag left empty.
 */
package com.zenrivik.apos;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import org.apache.http.entity.mime.MultipartEntity;

public class NewAsyncTask extends AsyncTask<String, String, String> {

	SharedPreferences pref;
	SharedPreferences.Editor editor;
	private TaskDelegate delegate;
	MultipartEntity entity = null;

	NewAsyncTask(SharedPreferences pref, TaskDelegate delegate,
			MultipartEntity e) {
		this.pref = pref;
		editor = this.pref.edit();
		this.delegate = delegate;
		this.entity = e;
	}

	@Override
	protected String doInBackground(String... params) {
		ServiceHandler sh = new ServiceHandler();
		return sh.makeServiceCallNew2(MyApplication.geturl_new() + params[0],
				ServiceHandler.POST, entity);

	}

	@Override
	protected void onPostExecute(String result) {
		delegate.taskResult("", result, "");
	}

}
