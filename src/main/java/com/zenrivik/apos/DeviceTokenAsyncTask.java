/*
 * Posts the pairs in val off the main thread to the URL formed by MyApplication.geturl_new()
 * joined with the first execute argument. Back on the main thread, it hands any non-null response
 * to the delegate tagged "DeviceToken".
 */
package com.zenrivik.apos;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.util.List;

import org.apache.http.NameValuePair;

public class DeviceTokenAsyncTask extends AsyncTask<String, String, String> 
{

	SharedPreferences pref;  
	SharedPreferences.Editor editor;

	private List<NameValuePair> val;
	private TaskDelegate delegate = null;
	
	
	DeviceTokenAsyncTask(SharedPreferences pref,TaskDelegate delegate, List<NameValuePair> val)
    {
        this.pref = pref;
        this.editor = this.pref.edit();
        this.delegate = delegate;
        this.val = val;
        
    }


	@Override
	protected String doInBackground(String... arg0) 
	{
		ServiceHandler serviceHandler = new ServiceHandler();

		return serviceHandler.makeServiceCallNew(MyApplication.geturl_new() + arg0[0], ServiceHandler.POST, val);
		    
	}

	@Override
    protected void onPostExecute(String result)
    {
        // A null response is dropped without notifying the delegate.
        if(result != null)
            delegate.taskResult("DeviceToken",result,"");
    }

	
}
