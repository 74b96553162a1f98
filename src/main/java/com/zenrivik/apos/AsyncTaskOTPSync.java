package com.zenrivik.apos;

import android.os.AsyncTask;

/**
 * The Class AsyncTaskOTPSync.
 */
public class AsyncTaskOTPSync extends AsyncTask<String, String, String> {
	
	/** The evl. */
	EvaluationStatus evl= new EvaluationStatus();
	/** The result type. */
	private String result_type ="";
	/** The delegate. */
	private TaskDelegate delegate;

	/**
	 * Instantiates a new async task otp sync.
	 *
	 * @param delegate the delegate
	 * @param type the type
	 */
	AsyncTaskOTPSync(TaskDelegate delegate, String type) {
		this.delegate = delegate;
		// The type is the tag handed to the delegate, so callers sharing one delegate tell results
		// apart by it.
		this.result_type = type;
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected String doInBackground(String... param) {
		// Only param[0] is read; this request sends no body.
		String new_url = param[0];
        
		ServiceHandler sh = new ServiceHandler();
		// Making a request to url and getting response
		return sh.makeServiceCall(MyApplication.geturl_new()+new_url, ServiceHandler.POST);
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(String result) {
		// A null response (failed request) is passed on too, so the delegate closes its wait dialog.
		delegate.taskResult(result_type, result,null);
	}

}
