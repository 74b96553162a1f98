package com.zenrivik.apos;

import android.content.SharedPreferences;
import android.os.AsyncTask;

/**
 * The Class AsyncTaskEvalSync.
 */
public class AsyncTaskEvalSync extends AsyncTask<String, String, String> {
	
	EvaluationStatus evl= new EvaluationStatus();
	
	/** The pref. */
	SharedPreferences pref;
	
	/** The editor. */
	SharedPreferences.Editor editor;
	
	/** The delegate. */
	private TaskDelegate delegate;
	
	/**
	 * Instantiates a new async task eval sync.
	 *
	 * @param pref the pref
	 * @param delegate the delegate
	 */
	AsyncTaskEvalSync(SharedPreferences pref, TaskDelegate delegate) {
		this.pref = pref;
		editor = this.pref.edit();
		this.delegate = delegate;
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected String doInBackground(String... param) {
		// param[0] is the path appended to the base URL and param[1] the JSON body; both must be
		// supplied or the array index throws.
		String new_url = param[0];
        String json_val = param[1];
		ServiceHandler sh = new ServiceHandler();
		return sh.makeServiceCall(MyApplication.geturl_new()+new_url, ServiceHandler.POST, json_val);
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(String result) {
		// The response reaches the delegate, tagged "EvalSync"; a null one (failed request) too, so
		// the delegate's wait ends.
		delegate.taskResult("EvalSync", result,null);
	}

}
