/*
 * Serializable task record with ids, name, image, info, a progress state, a lock flag, its case,
 * group, user relation and node list, all reached through plain getters and setters. The class
 * constants give the values for locked and published checks.
 */
package com.sylefen.module.task.entity;

import java.io.Serializable;
import java.util.List;

public class Task implements Serializable{
	/**
	 * TASK_LOCKED and TASK_UNPUBLISHED are both 0, and TASK_PUBLISHED and TASK_UNLOCK are both 1,
	 * so the field being compared, not the value, tells which meaning applies.
	 */
	public static final int TASK_LOCKED = 0;
	public static final int TASK_PUBLISHED = 1;
	public static final int TASK_UNLOCK = 1;
	public static final int TASK_UNPUBLISHED = 0;
	
	/**
	 * Fixed version id, so serialized tasks still read back after compatible changes to the class.
	 */
	private static final long serialVersionUID = -4756910630556007352L;
	private Integer id;
	private Integer channelId;
	private String name;
	private String imgUrl;
	private String info;
	/**
	 * Plain int with no range check; nothing in this class ties it to the constants above.
	 */
	private int state;
	/**
	 * 任务权限  0:已锁定  1:已解锁
	 */
	private int locked;
	
	private TaskCase taskCase;
	
	private Integer taskGroupId;
	private RelTaskUser relUser;
	
	private List<TaskNode> nodeList;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getInfo() {
		return info;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public List<TaskNode> getNodeList() {
		return nodeList;
	}

	public void setNodeList(List<TaskNode> nodeList) {
		this.nodeList = nodeList;
	}

	public RelTaskUser getRelUser() {
		return relUser;
	}

	public void setRelUser(RelTaskUser relUser) {
		this.relUser = relUser;
	}

	public int getLocked() {
		return locked;
	}

	public void setLocked(int locked) {
		this.locked = locked;
	}

	public Integer getChannelId() {
		return channelId;
	}

	public void setChannelId(Integer channelId) {
		this.channelId = channelId;
	}

	public Integer getTaskGroupId() {
		return taskGroupId;
	}

	public void setTaskGroupId(Integer taskGroupId) {
		this.taskGroupId = taskGroupId;
	}

	public TaskCase getTaskCase() {
		return taskCase;
	}

	public void setTaskCase(TaskCase taskCase) {
		this.taskCase = taskCase;
	}

}
