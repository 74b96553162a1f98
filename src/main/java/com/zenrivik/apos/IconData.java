/*
 * Holds one side menu entry's label, image, id, color and call name.
 */
package com.zenrivik.apos;

public class IconData {
    Integer image;
    String displayName;
    String id;
    Integer color;
    String call;

    public IconData(String _Name, int _image, String _id, int _color, String _Call) {
        this.displayName = _Name;
        this.image = _image;
        this.id = _id;
        color = _color;
        call = _Call;
    }
}
