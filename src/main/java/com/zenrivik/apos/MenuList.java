/*
 * Plain data holder for a menu entry; the constructor takes the subtitle fourth and the url last,
 * unlike the field order.
 */
package com.zenrivik.apos;

public class MenuList {

    String titletext;
    String id;
    String subtext;
    String call;
    Integer img;
    String url;


    public MenuList(String textTitle, String Id,String call,String textSubtitle,Integer imageId,String url)
    {
        this.titletext = textTitle;
        this.subtext = textSubtitle;
        this.id=Id;
        this.call=call;
        this.img=imageId;
        this.url=url;
    }
}
