/*
 * Holds an image both as a Bitmap and as raw bytes, with a string id and a URL, all set by the
 * constructor.
 */
package com.zenrivik.apos;

import android.graphics.Bitmap;

public class TopicImgData {
    Bitmap image;
    byte[] imageByte;
    String id;
    String url;

    public TopicImgData(Bitmap image, byte[] imageByte,String id,String url) {
        this.image = image;
        this.imageByte = imageByte;
        this.id = id;
        this.url = url;
    }

}
