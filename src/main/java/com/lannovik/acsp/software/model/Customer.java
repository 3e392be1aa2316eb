/*
 * Holds one customer record as a mutable bean: every field is a String read and written only
 * through its matching getter and setter, with no checks, conversion or derived values. No
 * constructor is declared, so the implicit one leaves every field null until a setter runs.
 * Several values appear twice, once under a short name and once under a ...Name or ...Str name,
 * and the class never keeps such pairs in step.
 */
package com.lannovik.acsp.software.model;

public class Customer {
    /**
     * Identifier held as text; nothing here checks that it is present or unique, so callers
     * comparing records must handle null.
     */
    private String id;
    private String clientstatus;
    private String clientfollow;
    private String clientlevel;
    private String clientnet;
    private String clientfax;
    private String mobile;
    private String userclientname;
    private String usershortname;
    /**
     * busitype and busiTypeName below are separate fields, and setting one leaves the other
     * unchanged, so whoever fills this object must set both if both are read.
     */
    private String busitype;
    private String locationname;
    /**
     * Longitude and latitude are kept as strings, so any numeric use needs parsing by the caller,
     * and a blank or malformed value is stored as given.
     */
    private String longitudeposition;
    private String latitudeposition;
    private String followman;
    private String userName;
    private String orgName;
    /**
     * Count kept as a String rather than a number; arithmetic on it needs parsing, and it is null
     * on a fresh object.
     */
    private String visitCount;
    /**
     * addtime and addtimeStr are independent fields, so a change to one is not reflected in the
     * other.
     */
    private String addtime;
    private String orgid;
    private String addtimeStr;
    private String updatetime;
    private String busiTypeName;
    private String clientStatusName;
    private String clientLevelName;
    private String clientFollowName;
    /**
     * descContent, descUser and descTime form a group that is set one field at a time; nothing
     * ties them together or requires all three.
     */
    private String descContent;
    private String descUser;
    private String descTime;

    public String getDescContent() {
        return descContent;
    }

    public void setDescContent(String descContent) {
        this.descContent = descContent;
    }

    public String getDescTime() {
        return descTime;
    }

    public void setDescTime(String descTime) {
        this.descTime = descTime;
    }

    public String getDescUser() {
        return descUser;
    }

    public void setDescUser(String descUser) {
        this.descUser = descUser;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public String getAddtimeStr() {
        return addtimeStr;
    }

    public void setAddtimeStr(String addtimeStr) {
        this.addtimeStr = addtimeStr;
    }

    public String getBusiTypeName() {
        return busiTypeName;
    }

    public void setBusiTypeName(String busiTypeName) {
        this.busiTypeName = busiTypeName;
    }

    public String getBusitype() {
        return busitype;
    }

    public void setBusitype(String busitype) {
        this.busitype = busitype;
    }

    public String getClientFollowName() {
        return clientFollowName;
    }

    public void setClientFollowName(String clientFollowName) {
        this.clientFollowName = clientFollowName;
    }

    public String getClientLevelName() {
        return clientLevelName;
    }

    public void setClientLevelName(String clientLevelName) {
        this.clientLevelName = clientLevelName;
    }

    public String getClientStatusName() {
        return clientStatusName;
    }
    public void setClientStatusName(String clientStatusName) {
        this.clientStatusName = clientStatusName;
    }

    public String getClientfax() {
        return clientfax;
    }

    public void setClientfax(String clientfax) {
        this.clientfax = clientfax;
    }

    public String getClientfollow() {
        return clientfollow;
    }

    public void setClientfollow(String clientfollow) {
        this.clientfollow = clientfollow;
    }

    public String getClientlevel() {
        return clientlevel;
    }

    public void setClientlevel(String clientlevel) {
        this.clientlevel = clientlevel;
    }

    public String getClientnet() {
        return clientnet;
    }

    public void setClientnet(String clientnet) {
        this.clientnet = clientnet;
    }

    /**
     * getClientstatus and getClientStatusName differ only in letter case but read different
     * fields, so pick the one intended when changing callers.
     */
    public String getClientstatus() {
        return clientstatus;
    }

    public void setClientstatus(String clientstatus) {
        this.clientstatus = clientstatus;
    }

    public String getFollowman() {
        return followman;
    }

    public void setFollowman(String followman) {
        this.followman = followman;
    }

    /**
     * Returns null until setId has been called, since no constructor assigns a default.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLatitudeposition() {
        return latitudeposition;
    }

    public void setLatitudeposition(String latitudeposition) {
        this.latitudeposition = latitudeposition;
    }

    public String getLocationname() {
        return locationname;
    }

    public void setLocationname(String locationname) {
        this.locationname = locationname;
    }

    public String getLongitudeposition() {
        return longitudeposition;
    }

    public void setLongitudeposition(String longitudeposition) {
        this.longitudeposition = longitudeposition;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getOrgid() {
        return orgid;
    }

    public void setOrgid(String orgid) {
        this.orgid = orgid;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserclientname() {
        return userclientname;
    }

    public void setUserclientname(String userclientname) {
        this.userclientname = userclientname;
    }

    public String getUsershortname() {
        return usershortname;
    }

    public void setUsershortname(String usershortname) {
        this.usershortname = usershortname;
    }

    public String getVisitCount() {
        return visitCount;
    }

    /**
     * Stores the value as given, including null or non-numeric text.
     */
    public void setVisitCount(String visitCount) {
        this.visitCount = visitCount;
    }
}
