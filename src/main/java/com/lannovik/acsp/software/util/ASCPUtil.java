/*
 * Builds the HTTP endpoint addresses the app calls, as plain strings made by appending a fixed
 * path to one of three mutable base roots. Most methods append a
 * "/cloudPoint-restfull/api/v0.1/..." path to IPNET. The content and interaction methods append to
 * IPNET_COMM, the token method appends to OAUTHURL, and the version method returns a fixed address
 * that ignores all three. Every getter reads its root at call time and caches nothing, so
 * reassigning a root redirects every URL built afterwards, while strings already built keep the
 * old host. Nothing here opens a connection; callers make the requests.
 */
package com.lannovik.acsp.software.util;

/**
 * Only static members and no instance state; each method is a side-effect-free concatenation, so
 * calling the same getter twice with unchanged roots gives equal strings.
 */
public class ASCPUtil {
	/**
	 * 内网地址
	 */
	public static final String INNERNET = "http://192.168.12.151:8080";
	/**
	 * INNERNET_COMM is INNERNET plus "/web", the same relation OUTERNET_COMM has to OUTERNET; it
	 * is the value to give IPNET_COMM when IPNET is set to INNERNET, so content URLs follow the
	 * same host.
	 */
	public static final String INNERNET_COMM = "http://192.168.12.151:8080/web";
	/**
	 * The OAuth root adds "/acsp-restfull/platform" to the host, a different service prefix from
	 * the "cloudPoint-restfull" paths the endpoint getters append.
	 */
	public static final String INOAUTHURL = "http://192.168.12.151:8080/acsp-restfull/platform";
	/**
	 * 外网地址
	 */
	public static final String OUTERNET = "http://service.example";
	/**
	 * Mirrors INNERNET_COMM: the public-side root for the content getters, kept in step with
	 * OUTERNET by appending "/web".
	 */
	public static final String OUTERNET_COMM = "http://service.example/web";
	/**
	 * Public-side OAuth root; OAUTHURL starts with this value.
	 */
	public static final String OUTOAUTHURL = "http://service.example/acsp-restfull/platform";

	/**
	 * Active root for nearly every endpoint; it starts as OUTERNET and is public and non-final, so
	 * other code can reassign it. It must not end with "/", because each appended path begins with
	 * one and a trailing slash would put "//" into every URL.
	 */
	public static String IPNET = OUTERNET; // 公网使用
	/**
	 * Has to be switched together with IPNET; if only IPNET changes, the article, comment and
	 * interaction URLs keep pointing at the other host.
	 */
	public static String IPNET_COMM = OUTERNET_COMM; // 公网使用
	/**
	 * Read only through getOauthServiceUrl and independent of IPNET, so a network switch needs
	 * this field set as well or token requests stay on the old host.
	 */
	public static String OAUTHURL = OUTOAUTHURL; // 公网使用

	/**
	 * Returns the root itself, not a built URL; if IPNET were set to null this returns null, while
	 * the concatenating getters below return a string starting with the text "null" instead of
	 * throwing.
	 */
	public static String getAscpServiceUrl() {
		return IPNET;
	}

	/**
	 * Used by exactly four getters: articles, contents comments, profile comments and interacts.
	 */
	public static String getCommAscpServiceUrl() {
		return IPNET_COMM;
	}

	/**
	 * Differs from getOAuthServiceUrl only in letter case; this one returns the bare root, the
	 * other appends the token path.
	 */
	public static String getOauthServiceUrl() {
		return OAUTHURL;
	}

	/**
	 * Registration goes to an .htm page under "cloudPoint-users", not to the restfull API prefix
	 * the other IPNET getters use.
	 */
	public static String getRegisterUrl() {
		return getAscpServiceUrl() + "/cloudPoint-users/regapp.htm";
	}

	/**
	 * Example: with OAUTHURL left at OUTOAUTHURL, the result is OUTOAUTHURL followed by
	 * "/api/oauth2/token"; the host comes only from OAUTHURL, never from IPNET.
	 */
	public static String getOAuthServiceUrl() {
		return getOauthServiceUrl() + "/api/oauth2/token";
	}

	public static String getuserLoginUrl() {
		return getAscpServiceUrl()
				+ "/cloudPoint-restfull/api/v0.1/userLogin";
	}

	/**
	 * getUpdateAccount and getModifyPwdUrl extend this same path with "/modify" and "/changePwd".
	 */
	public static String getAccountUrl() {
		return getAscpServiceUrl() + "/cloudPoint-restfull/api/v0.1/account";
	}
	/**
	 * A literal returned as is; it ignores IPNET and the other roots, so switching networks never
	 * changes where the version file is fetched.
	 */
	public static String getVersionUrl() {
		return "http://update.example/update/cloudpoint_version_software.json";
	}

	/**
	 * getsignInCountUrl appends "/signInCount" to this same attendance path.
	 */
	public static String getAttendanceUrl() {
		return getAscpServiceUrl()
				+ "/cloudPoint-restfull/api/v0.1/attendance";
	}

	public static String getsignInCountUrl() {
		return getAscpServiceUrl()
				+ "/cloudPoint-restfull/api/v0.1/attendance/signInCount";
	}

	/**
	 * "signIns" and getaccsSignInsUrl's "accsSignIns" are separate endpoint segments, so the two
	 * getters are not interchangeable.
	 */
	public static String getSignInsUrl() {
		return getAscpServiceUrl() + "/cloudPoint-restfull/api/v0.1/signIns";
	}
	
	public static String getaccsSignInsUrl() {
		return getAscpServiceUrl() + "/cloudPoint-restfull/api/v0.1/accsSignIns";
	}

	/**
	 * getBindUrl extends this path with "/bind".
	 */
	public static String getDevicebindUrl() {
		return getAscpServiceUrl()
				+ "/cloudPoint-restfull/api/v0.1/devicebind";
	}

	/**
	 * getDepartAccounts extends this path with "/accounts".
	 */
	public static String getDepartmentsUrl() {
		return getAscpServiceUrl()
				+ "/cloudPoint-restfull/api/v0.1/departments";
	}

	public static String getShowMeTimeUrl() {
		return getAscpServiceUrl()
				+ "/cloudPoint-restfull/api/v0.1/showMeTime";
	}

	public static String getShowSignInLocationUrl() {
		return getAscpServiceUrl()
				+ "/cloudPoint-restfull/api/v0.1/showSignInLocation";
	}

	/**
	 * getSignInByGpsWqUrl targets a separate "signInByGpsWq" segment; the two GPS sign-in getters
	 * give different URLs.
	 */
	public static String getSignInByGpsUrl() {
		return getAscpServiceUrl()
				+ "/cloudPoint-restfull/api/v0.1/signInByGps";
	}

	public static String getUploadAvatarUrl() {
		return getAscpServiceUrl()
				+ "/cloudPoint-restfull/api/v0.1/uploadUserImg";
	}

	public static String getDownloadAvatarUrl() {
		return getAscpServiceUrl()
				+ "/cloudPoint-restfull/api/v0.1/downLoadUserImg";
	}

	/**
	 * Sits under the "organization/" segment, like getOrganizationAddUrl and
	 * getshowOrganizationListUrl.
	 */
	public static String getOrganEnameUrl() {
		return getAscpServiceUrl()
				+ "/cloudPoint-restfull/api/v0.1/organization/queryEname";
	}

	public static String getArticlesUrl() {
		// No "cloudPoint-restfull" segment here: IPNET_COMM already carries "/web", and the path
		// begins with "/api/v0.1/cloudpoint/".
		return getCommAscpServiceUrl() + "/api/v0.1/cloudpoint/contents/articles";
	}

	public static String getContentsCommentsUrl() {
		return getCommAscpServiceUrl() + "/api/v0.1/cloudpoint/contents/comments";
	}

	/**
	 * Uses "profile/comments", while getContentsCommentsUrl uses "contents/comments"; same root,
	 * different resources.
	 */
	public static String getCommentsUrl() {
		return getCommAscpServiceUrl() + "/api/v0.1/cloudpoint/profile/comments";
	}

	public static String getUserInteractsUrl() {
		return getCommAscpServiceUrl() + "/api/v0.1/cloudpoint/interacts";
	}

	public static String getUpdateAccount() {
		return getAscpServiceUrl()
				+ "/cloudPoint-restfull/api/v0.1/account/modify";
	}

	public static String queryDeviceListWithRelationUrl() {
		return getAscpServiceUrl()
				+ "/cloudPoint-restfull/api/v0.1/queryDeviceListWithRelation";
	}

	public static String addDeviceUrl() {
		return getAscpServiceUrl()
				+ "/cloudPoint-restfull/api/v0.1/addDevice";
	}

	/**
	 * Appends "addCamera" directly after v0.1, while getaddCameraUrl in the terminal section
	 * appends "camera/addCamera"; the two build different paths.
	 */
	public static String addCameraUrl() {
		return getAscpServiceUrl()
				+ "/cloudPoint-restfull/api/v0.1/addCamera";
	}
	/**
	 * The path segment is "searchList", as written, under the usual restfull prefix.
	 */
	public static String getuseListUrl() {
		return getAscpServiceUrl()
				+ "/cloudPoint-restfull/api/v0.1/searchList";
	}
	public static String synViewUserUrl() {
		return getAscpServiceUrl()
				+ "/cloudPoint-restfull/api/v0.1/synViewUser";
	}
	
	public static String multiSynUserToMachinesUrl() {
		return getAscpServiceUrl()
				+ "/cloudPoint-restfull/api/v0.1/multiSynUserToMachines";
	}
	

	/**
	 * The three fingerprint getters differ only in the last segment: "regUserFinger",
	 * "synUserFinger" and "reRegUserFinger".
	 */
	public static String regUserFingerUrl() {
		return getAscpServiceUrl()
				+ "/cloudPoint-restfull/api/v0.1/regUserFinger";
	}

	public static String synUserFingerUrl() {
		return getAscpServiceUrl()
				+ "/cloudPoint-restfull/api/v0.1/synUserFinger";
	}

	
	public static String reRegUserFingerUrl() {
		return getAscpServiceUrl()
				+ "/cloudPoint-restfull/api/v0.1/reRegUserFinger";
	}
	
	public static String getdeleteViewUserUrl() {
		return getAscpServiceUrl()
				+ "/cloudPoint-restfull/api/v0.1/deleteViewUser";
	}
	
	public static String getremoveDeviceUrl() {
		return getAscpServiceUrl()
				+ "/cloudPoint-restfull/api/v0.1/removeDevice";
	}
	
	public static String getDeviceTypeListUrl() {
		return getAscpServiceUrl()
				+ "/cloudPoint-restfull/api/v0.1/deviceTypeList";
	}
	
	/**
	 * The segment is "getUserWorkTime"; fetchUserWorkTimeUrl builds a different
	 * "fetchUserWorkTime" path.
	 */
	public static String getUserWorkTimeUrl() {
		return getAscpServiceUrl()
				+ "/cloudPoint-restfull/api/v0.1/getUserWorkTime";
	}
	
	public static String fetchUserWorkTimeUrl() {
		return getAscpServiceUrl()
				+ "/cloudPoint-restfull/api/v0.1/fetchUserWorkTime";
	}
	
	/**
	 * Four organization-location getters share this prefix; the delete one uses the segment
	 * "deleteOrgLocation".
	 */
	public static String getShowOrgLocationsUrl() {
		return getAscpServiceUrl()
				+ "/cloudPoint-restfull/api/v0.1/showOrgLocations";
	}
	
	public static String getAddOrgLocationUrl() {
		return getAscpServiceUrl()
				+ "/cloudPoint-restfull/api/v0.1/addOrgLocation";
	}
	
	public static String getDelOrgLocationUrl() {
		return getAscpServiceUrl()
				+ "/cloudPoint-restfull/api/v0.1/deleteOrgLocation";
	}
	
	public static String getModifyOrgLocationUrl() {
		return getAscpServiceUrl()
				+ "/cloudPoint-restfull/api/v0.1/modifyOrgLocation";
	}
	
	public static String getSignInByGpsWqUrl() {
		return getAscpServiceUrl()
				+ "/cloudPoint-restfull/api/v0.1/signInByGpsWq";
	}
	
	public static String getModifyPwdUrl() {
		return getAscpServiceUrl()
				+ "/cloudPoint-restfull/api/v0.1/account/changePwd";
	}
	
	public static String getBindUrl() {
		return getAscpServiceUrl()
				+ "/cloudPoint-restfull/api/v0.1/devicebind/bind";
	}
	
	/**
	 * Like the other leave-request getters nearby, this name lacks a "Url" suffix but still
	 * returns a full URL string.
	 */
	public static String getLeaveRequestList() {
		return getAscpServiceUrl()
				+ "/cloudPoint-restfull/api/v0.1/queryLeaveRequestList";
	}
	
	public static String getAvailableApproval() {
		return getAscpServiceUrl()
				+ "/cloudPoint-restfull/api/v0.1/queryAvailableApproval";
	}

	public static String getAddLeaveRequest() {
		return getAscpServiceUrl()
				+ "/cloudPoint-restfull/api/v0.1/addLeaveRequest";
	}
	
	public static String getQueryLeaveRequestForApproval() {
		return getAscpServiceUrl()
				+ "/cloudPoint-restfull/api/v0.1/queryLeaveRequestForApproval";
	}
	
	public static String getApproveLeaveRequest() {
		return getAscpServiceUrl()
				+ "/cloudPoint-restfull/api/v0.1/approveLeaveRequest";
	}
	
	public static String getSendBackLeaveRequest() {
		return getAscpServiceUrl()
				+ "/cloudPoint-restfull/api/v0.1/sendBackLeaveRequest";
	}
	
	/**
	 * Single-request lookup; how the request is identified is left to the caller's parameters,
	 * because only the path is built here.
	 */
	public static String getqueryLeaveRequestByIdUrl() {
		return getAscpServiceUrl()
				+ "/cloudPoint-restfull/api/v0.1/queryLeaveRequestById";
	}
	
	public static String getPushMsg() {
		return getAscpServiceUrl()
				+ "/cloudPoint-restfull/api/v0.1/queryCpPushMsgList";
	}
	
	public static String getRemovePushMsg() {
		return getAscpServiceUrl()
				+ "/cloudPoint-restfull/api/v0.1/removeCpPushMsg";
	}
	
	public static String getDepartAccounts() {
		return getAscpServiceUrl()
				+ "/cloudPoint-restfull/api/v0.1/departments/accounts";
	}
	
	/**
	 * The list, add, delete and get-attention getters all use IPNET and differ only in the final
	 * segment.
	 */
	public static String  getAttentionUserList() {
		return getAscpServiceUrl()
				+ "/cloudPoint-restfull/api/v0.1/attentionUserList";
	}
	
	public static String  addAttentionUser() {
		return getAscpServiceUrl()
				+ "/cloudPoint-restfull/api/v0.1/addAttentionUser";
	}
	
	public static String  deleteAttentionUser() {
		return getAscpServiceUrl()
				+ "/cloudPoint-restfull/api/v0.1/deleteAttentionUser";
	}
	
	public static String  getUserAttention() {
		return getAscpServiceUrl()
				+ "/cloudPoint-restfull/api/v0.1/getUserAttention";
	}
	
	public static String  getqueryLeaveRequestForNotifier() {
		return getAscpServiceUrl()
				+ "/cloudPoint-restfull/api/v0.1/queryLeaveRequestForNotifier";
	}
	
	public static String getOrgImg() {
		return getAscpServiceUrl()
				+ "/cloudPoint-restfull/api/v0.1/getOrgImg";
	}
	
	public static String getAppLogUpload() {
		return getAscpServiceUrl()
				+ "/cloudPoint-restfull/api/v0.1/appLogUpload";
	}
	
	public static String getuserPhoneNoUrl() {
		return getAscpServiceUrl()
				+ "/cloudPoint-restfull/api/v0.1/userPhoneNo";
	}
	
	public static String getMsgboardUrl() {
		// The feedback path has an extra "extend/" segment after v0.1.
		return getAscpServiceUrl() + "/cloudPoint-restfull/api/v0.1/extend/submitFeedback";
	}
	
	public static String getHelpUrl() {
		// The help and product pages use the "cloudPoint-help" prefix instead of
		// "cloudPoint-restfull", on the same IPNET root.
		return getAscpServiceUrl() + "/cloudPoint-help/api/help/index";
	}
	public static String getProductdtUrl() {
		return getAscpServiceUrl() + "/cloudPoint-help/api/dongtai/index";
	}
	
	//---------------------------------- 外勤 -----------------------------------
	
	/**
	 * 业务类型
	 * @return
	 */
	public static String getBusiTypeUrl(){
		// Every getter in this field-work section is built on IPNET; none uses IPNET_COMM.
		return getAscpServiceUrl()+ "/cloudPoint-restfull/api/v0.1/queryBusiTypeList";
	}
	
	/**
	 * 查询跟进列表
	 * @return
	 */
	public static String getClientFollowUrl(){
		return getAscpServiceUrl()+ "/cloudPoint-restfull/api/v0.1/queryClientFollowList";
	}
	
	/**
	 * 查询级别列表
	 * @return
	 */
	public static String getClientLevelUrl(){
		return getAscpServiceUrl()+ "/cloudPoint-restfull/api/v0.1/queryClientLevelList";
	}
	
	/**
	 * 客户列表
	 * @return
	 */
	public static String getUserClientUrl(){
		return getAscpServiceUrl()+ "/cloudPoint-restfull/api/v0.1/queryUserClientList";
	}
	
	/**
	 * 客户详情
	 * @return
	 */
	public static String getqueryUserClientByIdUrl(){
		return getAscpServiceUrl()+ "/cloudPoint-restfull/api/v0.1/queryUserClientById";
	}
	
	/**
	 * 联系状态
	 * @return
	 */
	public static String getClientStatusUrl(){
		return getAscpServiceUrl()+ "/cloudPoint-restfull/api/v0.1/queryClientStatusList";
	}
	
	/**
	 * 客户添加
	 * @return
	 */
	public static String getClientAddUrl(){
		return getAscpServiceUrl()+ "/cloudPoint-restfull/api/v0.1/clientAdd";
	}
	
	/**
	 * 客户修改
	 * @return
	 */
	public static String getClientModifyUrl(){
		return getAscpServiceUrl()+ "/cloudPoint-restfull/api/v0.1/clientModify";
	}
	
	/**
	 * 客户删除
	 * @return
	 */
	public static String getClientDelUrl(){
		return getAscpServiceUrl()+ "/cloudPoint-restfull/api/v0.1/clientDelete";
	}
	
	/**
	 * 查询组织区域
	 * @return
	 */
	public static String getQueryWaiQingTreeUrl(){
		// The path is "queryWaiQingTree" directly after v0.1, not under "organization/".
		return getAscpServiceUrl()+ "/cloudPoint-restfull/api/v0.1/queryWaiQingTree";
	}
	
	/**
	 * 联系人列表
	 * @return
	 */
	public static String getqueryUserClientRelManListUrl(){
		return getAscpServiceUrl()+ "/cloudPoint-restfull/api/v0.1/queryUserClientRelManList";
	}
	
	/**
	 * 联系人详情
	 * @return
	 */
	public static String getqueryClientRelManIdUrl(){
		return getAscpServiceUrl()+ "/cloudPoint-restfull/api/v0.1/queryClientRelManId";
	}
	
	/**
	 * 联系人添加
	 * @return
	 */
	public static String getclientRelManAddUrl(){
		return getAscpServiceUrl()+ "/cloudPoint-restfull/api/v0.1/clientRelManAdd";
	}
	
	/**
	 * 联系人修改
	 * @return
	 */
	public static String getclientRelManModifyUrl(){
		return getAscpServiceUrl()+ "/cloudPoint-restfull/api/v0.1/clientRelManModify";
	}
	
	/**
	 * 联系人删除
	 * @return
	 */
	public static String getclientRelManDeleteUrl(){
		return getAscpServiceUrl()+ "/cloudPoint-restfull/api/v0.1/clientRelManDelete";
	}
	
	/**
	 * 组织账户列表
	 * @return
	 */
	public static String getqueryOrgAccountListUrl(){
		// Lists organization accounts; the matching add, modify and delete paths further down use
		// the "appAccount" segments.
		return getAscpServiceUrl()+ "/cloudPoint-restfull/api/v0.1/queryOrgAccountList";
	}
	
	
	/**
	 * 拜访记录添加
	 * @return
	 */
	public static String getclientVisitAddUrl(){
		return getAscpServiceUrl()+ "/cloudPoint-restfull/api/v0.1/clientVisitAdd";
	}
	
	/**
	 * 拜访记录删除
	 * @return
	 */
	public static String getclientVisitDeleteUrl(){
		return getAscpServiceUrl()+ "/cloudPoint-restfull/api/v0.1/clientVisitDelete";
	}
	
	/**
	 * 拜访记录列表
	 * @return
	 */
	public static String getqueryClientVisitListUrl(){
		return getAscpServiceUrl()+ "/cloudPoint-restfull/api/v0.1/queryClientVisitList";
	}
	
	
	/**
	 * 点赞评论添加
	 * @return
	 */
	public static String getpostReplyAddUrl(){
		// The add and delete reply getters, plus the by-id query, form one group whose segments
		// begin with "postReply"/"queryPostReply".
		return getAscpServiceUrl()+ "/cloudPoint-restfull/api/v0.1/postReplyAdd";
	}
	
	
	/**
	 * 点赞评论删除
	 * @return
	 */
	public static String getpostReplyDeleteUrl(){
		return getAscpServiceUrl()+ "/cloudPoint-restfull/api/v0.1/postReplyDelete";
	}
	/**
	 * 查询点赞与评论
	 * @return
	 */
	public static String getqueryPostReplyByIdUrl(){
		return getAscpServiceUrl()+ "/cloudPoint-restfull/api/v0.1/queryPostReplyById";
	}

	/**
	 * 上传拜访记录的图片
	 * @return
	 */
	public static String getSendImageUrl(){
		// Image upload for visit records; the daily-post and instruction uploads use their own
		// "uploadDailyImg" and "uploadInstructionImg" segments.
		return getAscpServiceUrl()+ "/cloudPoint-restfull/api/v0.1/uploadVisitImg";
	}
	
	/**
	 * 查询用户点赞与回复列表
	 * @return
	 */
	public static String getqueryNewPostReplyListUrl(){
		return getAscpServiceUrl()+ "/cloudPoint-restfull/api/v0.1/queryNewPostReplyList";
	}
	
	/**
	 * 角色列表
	 * @return
	 */
	public static String getqueryRoleListUrl(){
		return getAscpServiceUrl()+ "/cloudPoint-restfull/api/v0.1/queryRoleList";
	}
	
	
	/**
	 * 工作时段列表
	 * @return
	 */
	public static String getqueryCommonWorkTimeListUrl(){
		return getAscpServiceUrl()+ "/cloudPoint-restfull/api/v0.1/queryCommonWorkTimeList";
	}
	
	/**
	 * 班次列表
	 * @return
	 */
	public static String getqueryWorkClassesListUrl(){
		return getAscpServiceUrl()+ "/cloudPoint-restfull/api/v0.1/queryWorkClassesList";
	}
	
	/**
	 * 成员账户添加
	 * @return
	 */
	public static String getappAccountAddUrl(){
		return getAscpServiceUrl()+ "/cloudPoint-restfull/api/v0.1/appAccountAdd";
	}
	
	/**
	 * 成员账户修改
	 * @return
	 */
	public static String getappAccountUpdateUrl(){
		// The method name says Update, but the segment it appends is "appAccountModify".
		return getAscpServiceUrl()+ "/cloudPoint-restfull/api/v0.1/appAccountModify";
	}
	
	/**
	 * 成员账户账户删除
	 * @return
	 */
	public static String getappAccountDeleteUrl(){
		return getAscpServiceUrl()+ "/cloudPoint-restfull/api/v0.1/appAccountDelete";
	}
	
	/**
	 * 组织树添加
	 * @return
	 */
	public static String getOrganizationAddUrl(){
		// Adding to the organization tree uses the "organization/" segment, but
		// getshowSubTreeDataUrl, right after it, does not.
		return getAscpServiceUrl()+ "/cloudPoint-restfull/api/v0.1/organization/addOrganization";
	}
	
	/**
	 * 查询节点信息
	 * @return
	 */
	public static String getshowSubTreeDataUrl(){
		return getAscpServiceUrl()+ "/cloudPoint-restfull/api/v0.1/showSubTreeData";
	}
	
	/**
	 * 组织树列表
	 * @return
	 */
	public static String getshowOrganizationListUrl(){
		return getAscpServiceUrl()+ "/cloudPoint-restfull/api/v0.1/organization/showOrganizationList";
	}
	
	/**
	 * 忘记密码校验账号
	 */
	public static String getverifyUserUrl(){
		// The four password-recovery getters share the "findPass/" prefix and differ only in the
		// final segment.
		return getAscpServiceUrl()+ "/cloudPoint-restfull/api/v0.1/findPass/verifyUser";
	}
	
	/**
	 * 校验码
	 */
	public static String getCodeUrl(){
		return getAscpServiceUrl()+ "/cloudPoint-restfull/api/v0.1/findPass/getVerificationCode";
	}
	
	/**
	 * 校验码验证
	 */
	public static String getverifyCodeUrl(){
		return getAscpServiceUrl()+ "/cloudPoint-restfull/api/v0.1/findPass/verifyCode";
	}
	
	/**
	 * 密码找回
	 */
	public static String getdoFindPassUrl(){
		return getAscpServiceUrl()+ "/cloudPoint-restfull/api/v0.1/findPass/doFindPass";
	}
	
	/**
	 * 查询当天拜访次数
	 * @return
	 */
	public static String getQueryClientPostCntTodayUrl(){
		// Same root and prefix as the other field-work getters; the segment is
		// "queryClientPostCntToday".
		return getAscpServiceUrl()+ "/cloudPoint-restfull/api/v0.1/queryClientPostCntToday";
	}
	
	//---------------------------------- 外勤 -----------------------------------
	
	//---------------------------------- 意见 -----------------------------------
	
	/**常用意见添加*/
	public static String getclientCommonsAddUrl(){
		// The four common-opinion getters share the IPNET root and differ only in their final
		// segment.
		return getAscpServiceUrl()+ "/cloudPoint-restfull/api/v0.1/clientCommonsAdd";
	}
	
	/**常用意见修改*/
	public static String getclientCommonsModifyUrl(){
		return getAscpServiceUrl()+ "/cloudPoint-restfull/api/v0.1/clientCommonsModify";
	}
	
	/**常用意见删除*/
	public static String getclientCommonsDeleteUrl(){
		return getAscpServiceUrl()+ "/cloudPoint-restfull/api/v0.1/clientCommonsDelete";
	}
	
	/**常用意见列表*/
	public static String getqueryUserClientCommonsListUrl(){
		return getAscpServiceUrl()+ "/cloudPoint-restfull/api/v0.1/queryUserClientCommonsList";
	}
	
	//---------------------------------- 意见 -----------------------------------
	
	//---------------------------------- 组织 -----------------------------------
	/**
	 * 邀请码获取组织
	 */
	public static String getorgCheckCodeUrl(){
		// Invite-code lookup; getorgRegUrl after it uses the separate "orgReg" segment.
		return getAscpServiceUrl()+ "/cloudPoint-restfull/api/v0.1/orgCheckCode";
	}
	
	/**
	 * 企业注册
	 * @return
	 */
	public static String getorgRegUrl(){
		return getAscpServiceUrl()+ "/cloudPoint-restfull/api/v0.1/orgReg";
	}
	
	/**日常动态列表*/
	public static String getdailyPostListUrl(){
		// The daily-post getters from here on all begin their segment with "dailyPost" or
		// "queryDailyPost", apart from the image upload.
		return getAscpServiceUrl()+ "/cloudPoint-restfull/api/v0.1/dailyPostList";
	}
	
	/**日常动态添加*/
	public static String getdailyPostAddUrl(){
		return getAscpServiceUrl()+ "/cloudPoint-restfull/api/v0.1/dailyPostAdd";
	}
	
	/**日常动态删除*/
	public static String getdailyPostDeleteUrl(){
		return getAscpServiceUrl()+ "/cloudPoint-restfull/api/v0.1/dailyPostDelete";
	}
	
	/**日常动态点赞添加*/
	public static String getdailyPostZanAddUrl(){
		return getAscpServiceUrl()+ "/cloudPoint-restfull/api/v0.1/dailyPostZanAdd";
	}
	
	/**日常动态点赞删除*/
	public static String getdailyPostZanDeleteUrl(){
		return getAscpServiceUrl()+ "/cloudPoint-restfull/api/v0.1/dailyPostZanDelete";
	}
	
	/**日常动态新回复*/
	public static String getdailyPostReplyAddUrl(){
		return getAscpServiceUrl()+ "/cloudPoint-restfull/api/v0.1/dailyPostReplyAdd";
	}
	
	/**日常动态详情*/
	public static String getdailyPostFindByIdUrl(){
		return getAscpServiceUrl()+ "/cloudPoint-restfull/api/v0.1/dailyPostFindById";
	}
	
	/**日常动态回复列表*/
	public static String getqueryDailyPostReplyByIdUrl(){
		return getAscpServiceUrl()+ "/cloudPoint-restfull/api/v0.1/queryDailyPostReplyById";
	}
	
	/**日常动态图片上传*/
	public static String getuploadDailyImgUrl() {
		return getAscpServiceUrl()+ "/cloudPoint-restfull/api/v0.1/uploadDailyImg";
	}
	
	/**日常动态赞列表*/
	public static String getdailyPostZanListUrl() {
		return getAscpServiceUrl()+ "/cloudPoint-restfull/api/v0.1/dailyPostZanList";
	}
	
	/**时间同步*/
	public static String getsynTimeUrl() {
		// Time-sync endpoint on the same root; the result depends only on IPNET.
		return getAscpServiceUrl()+ "/cloudPoint-restfull/api/v0.1/synTime";
	}
	
	/**重置*/
	public static String getresetUrl() {
		// The segment is just "reset", with no subpath.
		return getAscpServiceUrl()+ "/cloudPoint-restfull/api/v0.1/reset";
	}
	//---------------------------------- 组织 -----------------------------------
	
	//---------------------------------- 请假 -----------------------------------
	
	/**补班列表*/
	public static String getqueryAddTimeRequestListUrl() {
		// The add-time getters in this section all build on IPNET and use segments containing
		// "AddTime" or "addTime".
		return getAscpServiceUrl()+ "/cloudPoint-restfull/api/v0.1/queryAddTimeRequestList";
	}
	
	/**申请补班*/
	public static String getaddTimeRequestUrl() {
		return getAscpServiceUrl()+ "/cloudPoint-restfull/api/v0.1/addTimeRequest";
	}
	
	/**修改补班*/
	public static String getmodifyAddTimeRequestUrl() {
		return getAscpServiceUrl()+ "/cloudPoint-restfull/api/v0.1/modifyAddTimeRequest";
	}
	
	/**删除补班*/
	public static String getremoveAddTimeRequestUrl() {
		return getAscpServiceUrl()+ "/cloudPoint-restfull/api/v0.1/removeAddTimeRequest";
	}
	
	/**补班审批列表*/
	public static String getqueryAddTimeForApprovalUrl() {
		return getAscpServiceUrl()+ "/cloudPoint-restfull/api/v0.1/queryAddTimeForApproval";
	}
	
	/**补班审批同意*/
	public static String getapproveAddTimeUrl() {
		return getAscpServiceUrl()+ "/cloudPoint-restfull/api/v0.1/approveAddTime";
	}
	
	/**补班审批驳回*/
	public static String getsendBackAddTimeUrl() {
		return getAscpServiceUrl()+ "/cloudPoint-restfull/api/v0.1/sendBackAddTime";
	}
	
	/**补班通知*/
	public static String getqueryAddTimeForNotifierUrl() {
		return getAscpServiceUrl()+ "/cloudPoint-restfull/api/v0.1/queryAddTimeForNotifier";
	}
	
	/**补班通知删除*/
	public static String getremoveAddTimeForNotifierUrl() {
		return getAscpServiceUrl()+ "/cloudPoint-restfull/api/v0.1/removeAddTimeForNotifier";
	}
	
	/**查询可委托审批的人**/
	public static String getqueryAvailableAddTimeApprovalUrl() {
		return getAscpServiceUrl()+ "/cloudPoint-restfull/api/v0.1/queryAvailableAddTimeApproval";
	}
	
	/**补班审批，抄送给通知的统计数**/
	public static String getqueryAddTimeAndRequestCountUrl() {
		// A single count endpoint for the add-time flows, separate from the list endpoints above.
		return getAscpServiceUrl()+ "/cloudPoint-restfull/api/v0.1/queryAddTimeAndRequestCount";
	}
	
	/**查询补班申请**/
	public static String getqueryAddTimeRequestByIdUrl() {
		return getAscpServiceUrl()+ "/cloudPoint-restfull/api/v0.1/queryAddTimeRequestById";
	}
	
	/**通告**/
	public static String getallFeedsMsgUrl() {
		// The feeds getters use "allFeedsMsg" and "deleteFeedsMsg"; getchangeFeedsStatusUrl in the
		// instruction section uses the same "Feeds" wording.
		return getAscpServiceUrl()+ "/cloudPoint-restfull/api/v0.1/allFeedsMsg";
	}
	
	/**通告删除**/
	public static String getdeleteFeedsMsgUrl() {
		return getAscpServiceUrl()+ "/cloudPoint-restfull/api/v0.1/deleteFeedsMsg";
	}
	
	/**请假类型列表**/
	public static String queryLeaveRequestTypeList() {
		// Unlike most getters here, the name has no "get" prefix; it still returns the full URL.
		return getAscpServiceUrl()+ "/cloudPoint-restfull/api/v0.1/queryLeaveRequestTypeList";
	}
	
	//---------------------------------- 请假 -----------------------------------
	
	//---------------------------------- 工作指示--------------------------------

	/**工作指示上传照片**/
	public static String getuploadInstructionImgUrl() {
		// The instruction getters in this section all build on IPNET and differ only in the final
		// segment.
		return getAscpServiceUrl()+ "/cloudPoint-restfull/api/v0.1/uploadInstructionImg";
	}
	
	/**工作指示发表**/
	public static String getinstructionPostAddUrl() {
		return getAscpServiceUrl()+ "/cloudPoint-restfull/api/v0.1/instructionPostAdd";
	}
	
	/**工作指示列表**/
	public static String getinstructionPostListUrl() {
		return getAscpServiceUrl()+ "/cloudPoint-restfull/api/v0.1/instructionPostList";
	}
	
	/**工作指示任务列表**/
	public static String getinstructionPostFindByTaskIdUrl() {
		return getAscpServiceUrl()+ "/cloudPoint-restfull/api/v0.1/instructionPostFindByTaskId";
	}
	
	/**工作指示列表根据Id**/
	public static String getinstructionPostFindByIdUrl() {
		return getAscpServiceUrl()+ "/cloudPoint-restfull/api/v0.1/instructionPostFindById";
	}
	
	/**工作指示列表根据ID回复列表*/
	public static String getqueryInstructionPostReplyByIdUrl(){
		return getAscpServiceUrl()+ "/cloudPoint-restfull/api/v0.1/queryInstructionPostReplyById";
	}
	
	/**工作指示回复*/
	public static String getinstructionPostReplyUrl(){
		return getAscpServiceUrl()+ "/cloudPoint-restfull/api/v0.1/instructionPostReply";
	}
	
	/**工作指示回复删除*/
	public static String getinstructionPostReplyDeleteUrl() {
		return getAscpServiceUrl()+ "/cloudPoint-restfull/api/v0.1/instructionPostReplyDelete";
	}
	
	/**工作指示点赞添加*/
	public static String getinstructionPostZanAddUrl() {
		return getAscpServiceUrl()+ "/cloudPoint-restfull/api/v0.1/instructionPostZanAdd";
	}
	
	/**工作指示点赞删除*/
	public static String getinstructionPostZanDeleteUrl() {
		return getAscpServiceUrl()+ "/cloudPoint-restfull/api/v0.1/instructionPostZanDelete";
	}
	
	/**工作指示赞列表*/
	public static String getorderPostZanListUrl() {
		// Despite the "order" in its name, the appended segment is "instructionPostZanList".
		return getAscpServiceUrl()+ "/cloudPoint-restfull/api/v0.1/instructionPostZanList";
	}
	
	/**工作指示完成**/
	public static String getchangeFeedsStatusUrl() {
		// Sits in the instruction section but appends "changeFeedsStatus".
		return getAscpServiceUrl()+ "/cloudPoint-restfull/api/v0.1/changeFeedsStatus";
	}
	
	//---------------------------------- 工作指示--------------------------------
	
	//---------------------------------- 终端--------------------------------
	/**
	 * 查询终端列表
	 */
	public static String getqueryCameraListUrl() {
		// The four terminal getters share the "camera/" segment after v0.1.
		return getAscpServiceUrl()+ "/cloudPoint-restfull/api/v0.1/camera/queryCameraList";
	}
	
	/**
	 * 增加终端
	 */
	public static String getaddCameraUrl() {
		return getAscpServiceUrl()+ "/cloudPoint-restfull/api/v0.1/camera/addCamera";
	}
	
	/**
	 * 终端修改
	 */
	public static String getmodifyCameraUrl() {
		return getAscpServiceUrl()+ "/cloudPoint-restfull/api/v0.1/camera/modifyCamera";
	}
	
	/**
	 * 终端删除
	 */
	public static String getdelCameraUrl() {
		return getAscpServiceUrl()+ "/cloudPoint-restfull/api/v0.1/camera/delCamera";
	}
	//---------------------------------- 终端--------------------------------
	
	//---------------------------------- 统计 --------------------------------
	/**
	 * 个人一天统计
	 */
	public static String getqueryStatisitcAttendanceByDayUrl() {
		// The segment is spelled "queryStatisitcAttendanceByDay"; changing its spelling here
		// changes the requested path. The monthly getter uses the same spelling.
		return getAscpServiceUrl()+ "/cloudPoint-restfull/api/v0.1/queryStatisitcAttendanceByDay";
	}
	
	/**
	 * 个人每月统计
	 */
	public static String getqueryStatisitcAttendanceByMonthUrl() {
		return getAscpServiceUrl()+ "/cloudPoint-restfull/api/v0.1/queryStatisitcAttendanceByMonth";
	}
	
	/**
	 * 日常动态统计
	 */
	public static String dailyPostStatisticsUrl() {
		// The daily-post statistics path; dailyPostStatisticsDetailUrl appends "Detail" to the
		// same segment name.
		return getAscpServiceUrl()+ "/cloudPoint-restfull/api/v0.1/dailyPostStatistics";
	}
	
	/**
	 * 日常动态工作统计
	 */
	public static String dailyPostStatisticsDetailUrl() {
		return getAscpServiceUrl()+ "/cloudPoint-restfull/api/v0.1/dailyPostStatisticsDetail";
	}
	//---------------------------------- 统计 --------------------------------

}
