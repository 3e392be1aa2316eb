/*
 * Carries the data for one account as a mutable bean of String fields, covering login details,
 * organisation and role, device and location lists, and token values. The no-argument constructor
 * sets each field to the empty string except myaccountId, which starts null, so a fresh object
 * returns "" from every getter but getMyaccountId. Each setter assigns its argument as is, so a
 * null passed in replaces the empty default. No method reads more than its own field, and no call
 * order is required.
 */
package com.lannovik.acsp.software.model;

public class User {
    private String accountId;
    private String accountName;
    private String accountType;
    private String attCloseType;
    private String attPwd;
    private String bindFlag;
    private String cardId;
    /**
     * comOrgName, like orgName below, is a distinct field with no link to the others.
     */
    private String comOrgName;
    private String comWorkId;
    private String comWorkName;
    /**
     * Time values here are strings with no format enforced, so sorting or comparing them depends
     * on how callers write them.
     */
    private String createTime;
    /**
     * Flags are held as text, not booleans; which strings mean set or clear is decided outside
     * this class, and the default is "".
     */
    private String deleteFlag;
    private String description;
    /**
     * deviceNames and devices are separate strings; any list they hold is encoded inside the text,
     * and nothing here splits it or keeps the two in step.
     */
    private String deviceNames;
    private String devices;
    private String email;
    /**
     * expires_in is kept as text, so turning it into a number or deadline is left to callers, and
     * the "" default from the constructor is not a number.
     */
    private String expires_in;
    /**
     * Count held as text, defaulting to "" rather than "0", so Integer.parseInt on it straight
     * after construction throws NumberFormatException.
     */
    private String fpCount;
    private String imgPath;
    private String lastLoginTime;
    /**
     * locationNames and locations behave like the device pair: two unrelated strings that callers
     * must fill and read consistently.
     */
    private String locationNames;
    private String locations;
    private String lockFlag;
    private String loginName;
    private String machineStatus;
    private String mobile;
    private String operCol;
    private String orgId;
    private String orgName;
    private String password;
    /**
     * The underscore names carry into the accessors, such as getAccess_token, so JavaBeans-style
     * mapping sees the properties as access_token, refresh_token, expires_in and token_type.
     */
    private String access_token;
    private String refresh_token;
    private String regTime;
    private String relationDevices;
    private String roleId;
    private String roleName;
    private String ruleId;
    private String ruleName;
    /**
     * showRegTime is stored apart from regTime; setting one does not derive or update the other.
     */
    private String showRegTime;
    private String token_type;
    private String type;
    private String usePhoneNo;
    private String userName;
    private String watch;
    private String workClassId;
    private String workClassName;
    /**
     * The only field the constructor leaves unset, so it stays null until setMyaccountId runs;
     * code that calls string methods on it must allow for null.
     */
    private String myaccountId;

    /**
     * Fills every field except myaccountId with "", so reading any of them right after
     * construction gives an empty string rather than null; a new field needs a line here too if it
     * should share that default.
     */
    public User() {
        this.accountId = "";
        this.accountName = "";
        this.accountType = "";
        this.attCloseType = "";
        this.attPwd = "";
        this.bindFlag = "";
        this.cardId = "";
        this.comOrgName = "";
        this.comWorkId = "";
        this.comWorkName = "";
        this.createTime = "";
        this.deleteFlag = "";
        this.description = "";
        this.deviceNames = "";
        this.devices = "";
        this.email = "";
        this.expires_in = "";
        this.fpCount = "";
        this.imgPath = "";
        this.lastLoginTime = "";
        this.locationNames = "";
        this.locations = "";
        this.lockFlag = "";
        this.loginName = "";
        this.machineStatus = "";
        this.mobile = "";
        this.operCol = "";
        this.orgId = "";
        this.orgName = "";
        this.password = "";
        this.access_token = "";
        this.refresh_token = "";
        this.regTime = "";
        this.relationDevices = "";
        this.roleId = "";
        this.roleName = "";
        this.ruleId = "";
        this.ruleName = "";
        this.showRegTime = "";
        this.token_type = "";
        this.type = "";
        this.usePhoneNo = "";
        this.userName = "";
        this.watch = "";
        this.workClassId = "";
        this.workClassName = "";
    }

    public String getAccountId() {
        return accountId;
    }

    /**
     * Accepts null as well as text, so the empty-string default from the constructor is not
     * guaranteed once any setter has been called.
     */
    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getAttCloseType() {
        return attCloseType;
    }

    public void setAttCloseType(String attCloseType) {
        this.attCloseType = attCloseType;
    }

    public String getAttPwd() {
        return attPwd;
    }

    public void setAttPwd(String attPwd) {
        this.attPwd = attPwd;
    }

    public String getBindFlag() {
        return bindFlag;
    }

    public void setBindFlag(String bindFlag) {
        this.bindFlag = bindFlag;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getComOrgName() {
        return comOrgName;
    }

    public void setComOrgName(String comOrgName) {
        this.comOrgName = comOrgName;
    }

    public String getComWorkId() {
        return comWorkId;
    }

    public void setComWorkId(String comWorkId) {
        this.comWorkId = comWorkId;
    }

    public String getComWorkName() {
        return comWorkName;
    }

    public void setComWorkName(String comWorkName) {
        this.comWorkName = comWorkName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getDeleteFlag() {
        return deleteFlag;
    }

    public void setDeleteFlag(String deleteFlag) {
        this.deleteFlag = deleteFlag;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDeviceNames() {
        return deviceNames;
    }

    public void setDeviceNames(String deviceNames) {
        this.deviceNames = deviceNames;
    }

    public String getDevices() {
        return devices;
    }

    public void setDevices(String devices) {
        this.devices = devices;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getExpires_in() {
        return expires_in;
    }

    public void setExpires_in(String expires_in) {
        this.expires_in = expires_in;
    }

    public String getFpCount() {
        return fpCount;
    }

    public void setFpCount(String fpCount) {
        this.fpCount = fpCount;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public String getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(String lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public String getLocationNames() {
        return locationNames;
    }

    public void setLocationNames(String locationNames) {
        this.locationNames = locationNames;
    }

    public String getLocations() {
        return locations;
    }

    public void setLocations(String locations) {
        this.locations = locations;
    }

    public String getLockFlag() {
        return lockFlag;
    }

    public void setLockFlag(String lockFlag) {
        this.lockFlag = lockFlag;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getMachineStatus() {
        return machineStatus;
    }

    public void setMachineStatus(String machineStatus) {
        this.machineStatus = machineStatus;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getOperCol() {
        return operCol;
    }

    public void setOperCol(String operCol) {
        this.operCol = operCol;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Overwrites the stored value directly; no encoding or comparison happens in this class.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public String getRegTime() {
        return regTime;
    }

    public void setRegTime(String regTime) {
        this.regTime = regTime;
    }

    public String getRelationDevices() {
        return relationDevices;
    }

    public void setRelationDevices(String relationDevices) {
        this.relationDevices = relationDevices;
    }

    /**
     * roleId and roleName are set independently, so updating one can leave the pair describing
     * different roles.
     */
    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRuleId() {
        return ruleId;
    }

    public void setRuleId(String ruleId) {
        this.ruleId = ruleId;
    }

    public String getRuleName() {
        return ruleName;
    }

    public void setRuleName(String ruleName) {
        this.ruleName = ruleName;
    }

    public String getShowRegTime() {
        return showRegTime;
    }

    public void setShowRegTime(String showRegTime) {
        this.showRegTime = showRegTime;
    }

    public String getToken_type() {
        return token_type;
    }

    public void setToken_type(String token_type) {
        this.token_type = token_type;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Reads usePhoneNo, a field kept apart from mobile; the two are never copied into each other.
     */
    public String getUsePhoneNo() {
        return usePhoneNo;
    }

    public void setUsePhoneNo(String usePhoneNo) {
        this.usePhoneNo = usePhoneNo;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getWatch() {
        return watch;
    }

    public void setWatch(String watch) {
        this.watch = watch;
    }

    public String getWorkClassId() {
        return workClassId;
    }

    /**
     * Updates only workClassId; workClassName keeps its old value until set separately.
     */
    public void setWorkClassId(String workClassId) {
        this.workClassId = workClassId;
    }

    public String getWorkClassName() {
        return workClassName;
    }

    public void setWorkClassName(String workClassName) {
        this.workClassName = workClassName;
    }

    /**
     * Returns null on a newly built object, unlike every other getter, which returns "" at that
     * point.
     */
    public String getMyaccountId() {
        return myaccountId;
    }

    /**
     * Sets the field the constructor skips; passing "" here gives it the same starting value the
     * other fields have.
     */
    public void setMyaccountId(String myaccountId) {
        this.myaccountId = myaccountId;
    }
}
