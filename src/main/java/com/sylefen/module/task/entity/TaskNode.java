/*
 * Pairs a node's id with its LessonNodeContent, whose question list holds any questions for the
 * node.
 */
package com.sylefen.module.task.entity;

import java.io.Serializable;

/**
 * 任务节点：课程，最后一个节点为测验，其题目按 nodeId 从测验接口填入
 */
public class TaskNode implements Serializable {
	private static final long serialVersionUID = 1L;
	private Integer id;
	private LessonNodeContent content;

	public Integer getId() {
		return id;
	}

	public LessonNodeContent getContent() {
		return content;
	}
}
