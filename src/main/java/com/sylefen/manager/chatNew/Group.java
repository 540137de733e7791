/*
 * Builds a group record from a JSON string that is first passed through StringUtil.decodeUtf8,
 * then exposes its fields through getters and setters. Parsing happens only in the constructor; on
 * any failure the object is still created, but some fields keep their defaults.
 */
package com.sylefen.manager.chatNew;

import com.sylefen.manager.util.StringUtil;

import org.json.JSONObject;

public class Group
{

    private int account;
    private String nick;
    private String groupinfo;
    private String headimg_url;
    private int creatorid;
    private String createtime;
    private String isOnline;
    private String byddy_type;
    private String first_word;
    private String word;
    private int ispublic;
    private int peoplecounts;
    private int limit;

    public Group(String jsonStr)
    {

        // Keys are read in order and getInt/getString throw on a missing key, so fields before the
        // failing key are filled while later ones stay 0 or null; for example, a missing groupinfo
        // leaves groupinfo, creatorid and every later field unset. The exception is only printed,
        // so callers cannot tell that a Group is partial.
        try
        {
            String content = StringUtil.decodeUtf8(jsonStr);
            JSONObject jsonObject;
            jsonObject = new JSONObject(content);

            this.account = jsonObject.getInt("account");
            this.nick = jsonObject.getString("nick");
            this.headimg_url = jsonObject.getString("headimg_url");
            this.groupinfo = jsonObject.getString("groupinfo");
            this.creatorid = jsonObject.getInt("creatorid");
            this.createtime = jsonObject.getString("createtime");
            this.isOnline = jsonObject.getString("isOnline");
            this.byddy_type = jsonObject.getString("byddy_type");
            this.first_word = jsonObject.getString("first_word");
            this.word = jsonObject.getString("word");
            // org.json's getInt also accepts numeric strings such as "1", but a non-numeric value
            // throws and stops parsing here.
            this.ispublic = jsonObject.getInt("ispublic");
            this.peoplecounts = jsonObject.getInt("peoplecounts");
            this.limit = jsonObject.getInt("limit");

        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Returns the value of the JSON key nick; the setter writes the same field.
     */
    public String getName()
    {
        return nick;
    }

    public void setName(String name)
    {
        this.nick = name;
    }

    public int getAccount()
    {
        return account;
    }

    public void setAccount(int account)
    {
        this.account = account;
    }

    public String getGroupinfo()
    {
        return groupinfo;
    }

    public void setGroupinfo(String groupinfo)
    {
        this.groupinfo = groupinfo;
    }

    public String getHeadimg_url()
    {
        return headimg_url;
    }

    public void setHeadimg_url(String headimg_url)
    {
        this.headimg_url = headimg_url;
    }

    public int getCreatorid()
    {
        return creatorid;
    }

    public void setCreatorid(int creatorid)
    {
        this.creatorid = creatorid;
    }

    public String getCreatetime()
    {
        return createtime;
    }

    public void setCreatetime(String createtime)
    {
        this.createtime = createtime;
    }

    public int getIspublic()
    {
        return ispublic;
    }

    public void setIspublic(int ispublic)
    {
        this.ispublic = ispublic;
    }

    public int getPeoplecounts()
    {
        return peoplecounts;
    }

    public void setPeoplecounts(int peoplecounts)
    {
        this.peoplecounts = peoplecounts;
    }

    public int getLimit()
    {
        return limit;
    }

    public void setLimit(int limit)
    {
        this.limit = limit;
    }

}
