/*
 * Sends a POST request to a given URL on a background thread through ServiceHandler. It then
 * passes the raw response string to a TaskStaticJSON callback on the UI thread, tagged
 * "StaticJSON" and with the caller's type.
 */
package com.zenrivik.apos;

import android.os.AsyncTask;
import android.widget.ImageView;

public class StaticJSONLoadTask extends AsyncTask<Void, Void, String> {
    private ImageView imageView;
    private TopicViewImageData imgitem;
    private String url;
    private TaskStaticJSON taskStaticJSON;
    private String type;

    /**
     * type plays no part in the request; it is passed back unchanged so that one callback can tell
     * which request answered.
     */
    public StaticJSONLoadTask(TaskStaticJSON taskStaticJSON, String url, String type) {
        this.url = url;
        this.imageView = imageView;
        this.taskStaticJSON = taskStaticJSON;
        this.type = type;
    }

    @Override
    protected String doInBackground(Void... params) {
        return new ServiceHandler().makeServiceCall(url, ServiceHandler.POST);
    }

    /**
     * Runs on the UI thread after {@link #doInBackground} and passes the
     * response to the callback.
     */
    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        taskStaticJSON.taskStaticJSONResult("StaticJSON", result, type);
    }
}
