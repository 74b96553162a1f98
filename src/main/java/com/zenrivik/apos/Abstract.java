/*
 * Holds one abstract record as package-private fields with no methods: ids and sync details,
 * display text such as title, hall, authors and times, integer flags, and feedback values. Other
 * classes set and read the fields directly.
 */
package com.zenrivik.apos;

import java.util.Date;

public class Abstract {
    Integer Id;
    Integer SNo;
    Integer No;
    Integer AutoId;
    String Username;
    Date SyncOn;

    String Title;
    String AbsNo;
    String Hall;
    String Category;
    String Authors;
    String Judges;
    String Level;
    String Synopsis;
    /**
     * Date is a String field; java.util.Date still works as a type name, because field names and
     * type names do not clash.
     */
    String Date;
    String TimeFrom;
    String TimeTo;
    String Comments;
    String Resume;
    String PresAuth_CI_name;

    Integer IsInAgenda;
    String NameInGrid;
    Integer M1;
    Integer M2;
    Integer M3;
    Integer M4;
    Integer M5;
    Integer OrderBy;

    Integer IsDevice;
    Integer MID;

    String PType;
    Integer IsPhysicalPoster;
    Integer IsWeb;
    Integer CanDelete;
    Integer ToSync;

    String Type; // TO identify what type of content!

    // FEED BACK
    String FBRate;
    String FBComment;
    Integer FBIsWeb;
    Integer FBIsDevice;
    Integer SelectionType;
    String PresType;

    Integer parent_category_id;
    String parent_category;
    Integer order_by;

}
