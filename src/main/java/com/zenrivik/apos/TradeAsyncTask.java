/*
 * Posts a trade sync request off the UI thread and passes the raw response to the delegate under
 * the "SyncTrade" tag.
 */
package com.zenrivik.apos;

import android.content.SharedPreferences;
import android.os.AsyncTask;

public class TradeAsyncTask extends AsyncTask<String, String, String>{

	SharedPreferences pref;
	SharedPreferences.Editor editor;
    private TaskDelegate delegate;

	TradeAsyncTask(SharedPreferences pref,TaskDelegate delegate) {		
		this.pref = pref;
		this.editor = this.pref.edit();
        this.delegate = delegate;
	}

	@Override
	protected String doInBackground(String... params) {
		ServiceHandler servicehandler = new ServiceHandler();
		// params[0] is the path appended to the base URL and params[1] is passed on to
		// makeServiceCall, so callers must supply both.
		return servicehandler.makeServiceCall(MyApplication.geturl_new()+params[0],ServiceHandler.POST, params[1]);
	}
	
    @Override
    protected void onPostExecute(String result) {
		this.delegate.taskResult("SyncTrade", result,null);
    }

}
