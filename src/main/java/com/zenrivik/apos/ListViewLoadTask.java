package com.zenrivik.apos;

import android.app.Activity;
import android.os.AsyncTask;

import java.util.List;

/**
 * Builds the image adapter for one reply's attachments and sets it on the reply's image strip.
 * The adapter itself loads each bitmap from the cache or in the background.
 */
public class ListViewLoadTask extends AsyncTask<Void, Void, CustomTopicViewImgAdapter> {

    private Activity activity;
    private List<TopicViewImageData> imglst;
    private HorizontalListView hlv;

    public ListViewLoadTask(Activity activity, List<TopicViewImageData> imglst, HorizontalListView hlv) {
        this.activity = activity;
        this.imglst = imglst;
        this.hlv = hlv;
    }

    @Override
    protected CustomTopicViewImgAdapter doInBackground(Void... params) {
        return new CustomTopicViewImgAdapter(activity, imglst);
    }

    /**
     * Runs on the UI thread, where the adapter's views are made as the strip fills.
     */
    @Override
    protected void onPostExecute(CustomTopicViewImgAdapter result) {
        super.onPostExecute(result);
        hlv.setAdapter(result);
    }
}
