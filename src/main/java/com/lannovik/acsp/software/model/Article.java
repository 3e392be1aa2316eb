/*
 * Plain holder for one cached article row. It has setters only, so nothing in this class reads the
 * fields back.
 */
package com.lannovik.acsp.software.model;

/**
 * 社区文章的本地缓存记录, as ArticleDBHelper reads it from its rows.
 */
public class Article {
	private String cid;
	private String labels;
	private String authorName;
	private String authorId;
	private String title;
	private String text;
	private String created;
	private String modified;
	/**
	 * The three int fields read 0 and every String field reads null until their setter is called.
	 */
	private int visitNum;
	private int commentCount;
	private String permanentLink;
	private String logo;
	private String accountId;
	/**
	 * Sticky is held as text rather than a boolean, so callers compare the stored string
	 * themselves.
	 */
	private String sticky;
	private int count;

	public void setCid(String cid) {
		this.cid = cid;
	}

	public void setLabels(String labels) {
		this.labels = labels;
	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}

	public void setAuthorId(String authorId) {
		this.authorId = authorId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public void setModified(String modified) {
		this.modified = modified;
	}

	public void setVisitNum(int visitNum) {
		this.visitNum = visitNum;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public void setPermanentLink(String permanentLink) {
		this.permanentLink = permanentLink;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public void setSticky(String sticky) {
		this.sticky = sticky;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
