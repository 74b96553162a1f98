/*
 * Result of TopicImageLoadTask: the downloaded bitmap, with the reply id, position and URL copied
 * from the item that asked for it.
 */
package com.zenrivik.apos;

import android.graphics.Bitmap;

public class TopicViewImageData {

    Bitmap image;
    Integer reply_id;
    Integer position;
    String url;

    public TopicViewImageData(Bitmap image, Integer reply_id, Integer position, String url) {
        this.image = image;
        this.reply_id = reply_id;
        this.position = position;
        this.url = url;
    }
}
