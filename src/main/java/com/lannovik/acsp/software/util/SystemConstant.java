package com.lannovik.acsp.software.util;

/**
 * 系统常量: the server's response codes, the reminder (feed) types and the flags screens share.
 * Response codes: "0000" ok, "0001" access token invalid or expired (refresh it), "0011" refresh
 * token invalid (log in again), "0013" no permission for the record, "0020" punch location exists,
 * "0025" the approver is the applicant.
 */
public class SystemConstant {
	/** 请求成功 */
	public static final String RESPONSE_CODE_OK = "0000";
	/** accessToken失效, 需要刷新token */
	public static final String RESPONSE_CODE_FAIL = "0001";
	/** 无权限查看(或记录已删除) */
	public static final String RESPONSE_CODE_THIRTEEN = "0013";
	/** 打卡地点已存在 */
	public static final String RESPONSE_CODE_TWENTY = "0020";
	/** 审批人不能为自己 */
	public static final String RESPONSE_CODE_TWENTYFIVE = "0025";

	/** 提醒类型: 审批 */
	public static final String TYPE_APPROVAL = "1";
	/** 提醒类型: 考勤 */
	public static final String TYPE_ATTEN = "2";
	/** 提醒类型: 通知 */
	public static final String TYPE_NOTIFY = "3";
	/** 提醒类型: 管理 */
	public static final String TYPE_MANAGE = "4";
	/** 提醒类型: 工作日志 */
	public static final String TYPE_WORKLOG = "5";
	/** 提醒类型: 客户拜访 */
	public static final String TYPE_VISIT = "6";
	/** 提醒类型: 指令 */
	public static final String TYPE_ORDER = "7";
	/** 提醒类型: 沟通 */
	public static final String TYPE_COMMUNICATE = "8";
	/** 提醒类型: 社区 */
	public static final String TYPE_COMMUNITY = "9";

	/** 设备(摄像机)添加或修改后, 返回列表时刷新 */
	public static boolean isDeviceRefresh = false;
	/** 摄像机列表刷新标记 */
	public static boolean isCameraRefresh = false;
	/** 登录界面是否显示上次的帐号 */
	public static boolean isShowAccount = true;
	/** 最后使用的打卡提醒闹钟请求码 */
	public static int total_wakeup = 0;
}
