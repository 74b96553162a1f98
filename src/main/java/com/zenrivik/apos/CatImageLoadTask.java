package com.zenrivik.apos;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one category image in the background, shows it and stores it in the shared cache keyed
 * by its URL.
 */
public class CatImageLoadTask extends AsyncTask<Void, Void, CatImageData> {

  private String url = "";
  private ImageView imageView;
  private CatImageData imgitem;
  private CustomForumSectionListAdapter adapter;
  /**
 * Instantiates a new cat image load task.
 *
 * @param url the url
 * @param imgitem the imgitem
 * @param imageView the image view
 * @param adapter the adapter
 */
public CatImageLoadTask(String url, CatImageData imgitem, ImageView imageView,CustomForumSectionListAdapter adapter) {
    this.url = url;
    this.imageView = imageView;
    this.imgitem  = imgitem;
    this.adapter  = adapter;
  }

  /* (non-Javadoc)
   * @see android.os.AsyncTask#doInBackground(Params[])
   */
  @Override
  protected CatImageData doInBackground(Void... voids) {
    HttpURLConnection connection = null;
    try {
    	 // An image already in the cache is not fetched again; the task returns null and leaves
    	 // the view untouched.
    	 if(MyApplication.catImagecache.get(imgitem.url)==null ) //avoiding duplicate images
    	 {
      URL urlConnection = new URL(imgitem.url);
      connection = (HttpURLConnection) urlConnection
          .openConnection();
      connection.setDoInput(true);
      connection.connect();
      InputStream input = connection.getInputStream();

      Bitmap myBitmap = BitmapFactory.decodeStream(input);
      input.close();
      // The item is copied with the new bitmap, so the instance passed in is left unchanged.
      return new CatImageData(myBitmap , imgitem.cat_id, imgitem.name, imgitem.position, imgitem.color, imgitem.url, imgitem.moderators, imgitem.unread_reply_count, imgitem.description);
    	 }
    } catch (Exception ex) {
      ex.printStackTrace();
    } finally {
      // Closes the connection, and its stream if decoding failed, whatever the outcome.
      if (connection != null) {
        connection.disconnect();
      }
    }
    // Cache hits, network failures and decode failures all end here with null.
    return null;
  }

  /* (non-Javadoc)
   * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
   */
  @Override
  protected void onPostExecute(CatImageData image) {
    super.onPostExecute(image);
    Log.i("CatImageLoadTask","Runing bitmap");
    // The bitmap is shown, cached under its URL, and the adapter is notified so the list redraws.
    if (image != null) {
      imageView.setImageBitmap(image.image);
      MyApplication.catImagecache.put(image.url, image.image);
      Log.i("CatImageLoadTask","cache done");
      adapter.notifyDataSetChanged();
    }
  }
}
