/*
 * Plain data holder for one group-join record; ADD_REQUEST and UNDO share the value 0, so the
 * constant set a field uses must come from the code that fills it.
 */
package com.sylefen.manager.chatNew;

public class DC_AddGroupInfo
{
    public int account;
    public int type;
    public int ifAdd;
    public String nick;
    public String time;
    public String headimg_url;
    public int GroupId;// 群组对象的id
    public String GroupName;// 群组名称
    public String rejectReason;

    static public final int OTHER_REQUEST_ME_AGREE = 1;
    static public final int OTHER_REQUEST_ME_REJECT = 2;
    static public final int MY_REQUEST_ADDGROUP_AGREE = 3;
    static public final int MY_REQUEST_ADDGROUP_REJECT = 4;

    static public final int UNDO = 0;
    static public final int ADD_REJECT = 1;
    static public final int ADD_SUCCESS = 2;

    static public final int ADD_REQUEST = 0;

}
