/*
 * Callback receiving a loaded bitmap together with a name and an id.
 */
package com.zenrivik.apos;

import android.graphics.Bitmap;

public interface TaskStaticImage {

	void taskStaticImageResult(String name, Bitmap imageImage, String id);
}
