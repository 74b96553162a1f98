/*
 * Holds a bitmap with a reply id, a list position and a URL, all set once by the constructor.
 */
package com.zenrivik.apos;

import android.graphics.Bitmap;

public class TopicImageData {

    Bitmap image;
    Integer reply_id;
    Integer position;
    String url;

    public TopicImageData(Bitmap image, Integer reply_id, Integer position, String url) {
        this.image = image;
        this.reply_id = reply_id;
        this.position = position;
        this.url = url;
    }
}
