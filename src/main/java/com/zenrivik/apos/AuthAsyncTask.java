package com.zenrivik.apos;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * The Class AuthAsyncTask.
 */
public class AuthAsyncTask extends AsyncTask<String, String, String> {
	
	/** The pref. */
	SharedPreferences pref;
	
	/** The editor. */
	SharedPreferences.Editor editor;
	
	/** The delegate. */
	private TaskDelegate delegate;

	/** The credentials, sent as form fields in the request body. */
	private List<NameValuePair> params;

	/**
	 * Instantiates a new auth async task.
	 *
	 * @param pref the pref
	 * @param delegate the delegate
	 * @param params the credentials
	 */
	AuthAsyncTask(SharedPreferences pref, TaskDelegate delegate, List<NameValuePair> params) {
		this.pref = pref;
		editor = this.pref.edit();
		this.delegate = delegate;
		this.params = params;
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected String doInBackground(String... param) {
		// Only param[0] is read; the body is the form fields given to the constructor.
		String new_url = param[0];
        
		ServiceHandler sh = new ServiceHandler();
		// Making a request to url and getting response
		return sh.makeServiceCallNew(MyApplication.geturl_new()+new_url, ServiceHandler.POST, params);
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(String result) {
		if (result != null) {

			try{
				JSONObject jObj = new JSONObject(result);
				// Only a positive UserId is accepted; any other value leaves both the
				// MyApplication fields and preferences unchanged.
				if (jObj.getInt("UserId") > 0) {
					MyApplication.UserId = jObj.getInt("UserId");
					MyApplication.Name = jObj.getString("Name");
					MyApplication.email = jObj.getString("email");
					MyApplication.is_beta_user=jObj.getInt("is_beta_user");
					// isFirstSync is set in memory only and is not written to preferences.
					MyApplication.isFirstSync = 1;
					MyApplication.TradeId = jObj.getInt("TradeId");
					MyApplication.TradeName = jObj.getString("TradeName");
					// These keys mirror the MyApplication fields. commit writes synchronously on
					// the UI thread.
					editor.putInt("UserId",MyApplication.UserId);
					editor.putString("Name",MyApplication.Name);
					editor.putString("email",MyApplication.email);
					editor.putInt("is_beta_user",MyApplication.is_beta_user);
					editor.putInt("TradeId",MyApplication.TradeId);
					editor.putString("TradeName",MyApplication.TradeName);
					editor.commit();   // commit changes
				}	
			}
			catch (Exception ex)
			{
			}
			finally{
				// Once a response arrives, the delegate always gets "Auth" with no payload,
				// success or not, and must read MyApplication for the outcome.
				delegate.taskResult("Auth", null, null);
			}
			}
		else
			// No response (network or server failure): the delegate gets "Auth" too, and finds
			// the login not done.
			delegate.taskResult("Auth", null, null);
	}

}
