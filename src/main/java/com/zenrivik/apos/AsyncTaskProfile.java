package com.zenrivik.apos;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * The Class AsyncTaskProfile.
 */
public class AsyncTaskProfile extends AsyncTask<String, String, String> {
	
	/** The _val. */
	MultipartEntity _val =null;
	
	/** The post type. */
	String postType;
	
	/** The pref. */
	SharedPreferences pref;
	
	/** The editor. */
	SharedPreferences.Editor editor;
	
	/** The delegate. */
	private TaskDelegate delegate;
	
	/**
	 * Instantiates a new async task profile.
	 *
	 * @param pref the pref
	 * @param delegate the delegate
	 * @param _val the val
	 * @param type the type
	 */
	AsyncTaskProfile(SharedPreferences pref, TaskDelegate delegate, MultipartEntity _val, String type) {
		this.pref = pref;
		editor = this.pref.edit();
		this.delegate = delegate;
		// The multipart body is used only when postType is not "GetProfile".
		this._val =_val;
		this.postType = type;
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected String doInBackground(String... param) {
		String new_url = param[0];
		ServiceHandler sh = new ServiceHandler();
		String jsonStr = null;
		// postType must not be null. "GetProfile" sends no body; any other value posts _val
		// through makeServiceCallNew2.
		if(postType.equals("GetProfile"))// Get profile
		{
		 jsonStr = sh.makeServiceCall(MyApplication.geturl_new()+new_url, ServiceHandler.POST);
		}
		else // Post profile
		{
			 jsonStr = sh.makeServiceCallNew2(MyApplication.geturl_new()+new_url, ServiceHandler.POST, _val);
		}
		return jsonStr;
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(String result) {
		// postType doubles as the tag given to the delegate; a null response gets no callback.
		if (result != null) {

			
			delegate.taskResult(postType, result,null);
			}
	}

}
