/*
 * Holds a task case's title and content as two strings exposed through getters only.
 */
package com.sylefen.module.task.entity;

import java.io.Serializable;

/**
 * 任务案例：任务详情页课程列表上方显示的标题和内容
 */
public class TaskCase implements Serializable {
	private static final long serialVersionUID = 1L;
	private String title;
	private String content;

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}
}
