/*
 * Downloads one image off the UI thread and shows it in the given ImageView. doInBackground makes
 * no request when MyApplication.Imagecache already holds an entry for imgitem.url. Otherwise it
 * fetches imgitem.url over HttpURLConnection, decodes it with BitmapFactory, and wraps the bitmap,
 * the item's reply id, its position and its URL in a new TopicViewImageData. onPostExecute runs on
 * the UI thread: it caches the bitmap under that URL, appends the result to
 * MyApplication.topicViewImglst and sets the bitmap on the view.
 */
package com.zenrivik.apos;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class TopicImageLoadTask extends AsyncTask<Void, Void, TopicViewImageData> {

    private String url;
    private ImageView imageView;

    private TopicViewImageData imgitem;


    public TopicImageLoadTask(String url,TopicViewImageData imgitem, ImageView imageView) {
        this.url = url;
        this.imageView = imageView;
        this.imgitem = imgitem;
    }

    @Override
    protected TopicViewImageData doInBackground(Void... params) {
        HttpURLConnection connection = null;
        try {
            // only download images that are not cached yet
            if(MyApplication.Imagecache.get(imgitem.url) == null) {
                URL urlConnection = new URL(imgitem.url);
                connection = (HttpURLConnection) urlConnection.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                Bitmap myBitmap = BitmapFactory.decodeStream(input);
                input.close();
                return new TopicViewImageData(myBitmap, imgitem.reply_id, imgitem.position,imgitem.url);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the connection, and its stream if decoding failed, whatever the outcome.
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Reached on a cache hit and after any exception; onPostExecute then leaves the cache, the
        // shared list and the view untouched.
        return null;
    }

    @Override
    protected void onPostExecute(TopicViewImageData result) {
        super.onPostExecute(result);

        Log.i("ImageLoadTask", "Runing bitmap");
        if (result != null) {
            Log.i("ImageLoadTask", "result not null");
            MyApplication.Imagecache.put(result.url, result.image);
            Log.i("ImageLoadTask", "result not null");
            MyApplication.topicViewImglst.add(result);
            this.imageView.setImageBitmap(result.image);

        }
    }
}
