package com.zenrivik.apos;

import android.graphics.Bitmap;

/**
 * The Class CatImageData.
 */
public class CatImageData {
	
/** The image. */
Bitmap image ;
/** The cat_id. */
Integer cat_id ;
/** The name. */
String name ,  url, color, moderators, unread_reply_count,description;
/** The position. */
Integer position;

/**
 * Instantiates a new cat image data.
 *
 * @param image the image
 * @param cat_id the cat_id
 * @param name the name
 * @param position the position
 * @param color the color
 * @param url the url
 * @param moderators the moderators
 * @param unread_reply_count the unread_reply_count
 * @param description the description
 */
public CatImageData(Bitmap image, Integer cat_id, String name, Integer position, String color,   String url,  String moderators,  String unread_reply_count,  String description){
  // The parameter order differs from the field order: color comes before url. Callers copying an
  // item must follow the parameter list, as CatImageLoadTask does.
  this.image = image;
  this.cat_id =cat_id;
  this.name = name;
  this.position = position;
  this.url = url;
  this.color=color;
  this.moderators =moderators;
  this.unread_reply_count=unread_reply_count;
  this.description =description;
}
}
