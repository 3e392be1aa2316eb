/*
 * Plain holder for one cached push message. Every field except id has a getter and a setter; id
 * can only be set.
 */
package com.lannovik.acsp.software.model;

/**
 * 推送消息的本地记录: MessageDBHelper reads the rows into it, MessageListActivity lists it.
 */
public class Messages {
	/**
	 * The id has no getter, so code outside this class can store the row id here but cannot read
	 * it back from this object.
	 */
	private int id;
	private String messageid;
	private String title;
	private String description;
	private String accountid;
	private String createtime;
	private String custom_content;
	/**
	 * Status and type are kept as the stored strings, so any check on them compares text.
	 */
	private String msgstatus;
	/**
	 * Each String field is null until its setter is called.
	 */
	private String msgtype;

	public void setId(int id) {
		this.id = id;
	}

	public String getMessageid() {
		return messageid;
	}

	public void setMessageid(String messageid) {
		this.messageid = messageid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getAccountid() {
		return accountid;
	}

	public void setAccountid(String accountid) {
		this.accountid = accountid;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getCustom_content() {
		return custom_content;
	}

	public void setCustom_content(String custom_content) {
		this.custom_content = custom_content;
	}

	public String getMsgstatus() {
		return msgstatus;
	}

	public void setMsgstatus(String msgstatus) {
		this.msgstatus = msgstatus;
	}

	public String getMsgtype() {
		return msgtype;
	}

	public void setMsgtype(String msgtype) {
		this.msgtype = msgtype;
	}
}
