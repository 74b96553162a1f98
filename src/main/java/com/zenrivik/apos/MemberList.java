/*
 * Plain data holder for one member row: name, type, contact and an image resource id, with
 * optional popup title and contact text.
 */
package com.zenrivik.apos;

public class MemberList {

    String name;
    String type;
    Integer imgId;
    String contact;
    String popTitle,popContact;
    /**
     * Neither constructor sets memberId, so it stays null until it is assigned directly.
     */
    Integer memberId;

    public MemberList(String name,String type, String contact,int imgId)
    {
        this.name = name;
        this.type = type;
        this.imgId=imgId;
        this.contact=contact;
    }
    public MemberList(String name,String type, String contact,int imgId,String popTitle, String popContact)
    {
        this.name = name;
        this.type = type;
        this.imgId=imgId;
        this.contact=contact;
        this.popTitle=popTitle;
        this.popContact=popContact;
    }
}
