/*
 * Public fields for one chat list entry; GROUP supplies 0, the type value the comment marks as a
 * group.
 */
package com.sylefen.manager.chatNew;

public class DC_ChatItem
{
    public int type;// 0:群组
    public int id;
    public int newActions;
    public String name;
    public String headimg_url;
    public String lastMsg;
    public String lastMsgTime;

    public int peoplecounts;// 群人数
    public int limit;// 群人数上限

    public static int GROUP = 0;
}
