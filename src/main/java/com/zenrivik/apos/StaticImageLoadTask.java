package com.zenrivik.apos;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the image at url and hands it to the callback under the tag "StaticImage" together
 * with name, the file name the receiver stores it under. A failed download gives a null bitmap.
 */
public class StaticImageLoadTask extends AsyncTask<Void, Void, Bitmap> {
    private String url;
    private TaskStaticImage taskStaticImage;
    private String name;

    public StaticImageLoadTask(TaskStaticImage taskStaticImage, String url, String name) {
        this.url = url;
        this.taskStaticImage = taskStaticImage;
        this.name = name;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        try {
            URL urlConnection = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) urlConnection.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            return myBitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        super.onPostExecute(result);
        taskStaticImage.taskStaticImageResult("StaticImage", result, name);
    }
}
