/*
 * Holds one discussion comment: the writer's id, name, avatar and point level, the creation time
 * and the text. Every field is read-only except expand, which starts false and is the one flag the
 * code can change on an existing comment.
 */
package com.sylefen.module.task.entity;

/**
 * 任务讨论的一条评论；expand 只在本地记录是否展开
 */
public class TaskComment {
	private int userId;
	private String userName;
	private String userAvatar;
	private int pointLevel;
	private String createTime;
	private String content;
	private boolean expand;

	public int getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserAvatar() {
		return userAvatar;
	}

	public int getPointLevel() {
		return pointLevel;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getContent() {
		return content;
	}

	public boolean isExpand() {
		return expand;
	}

	public void setExpand(boolean expand) {
		this.expand = expand;
	}
}
