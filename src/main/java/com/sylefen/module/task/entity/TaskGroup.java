/*
 * Holds an ordered group of tasks with its name, a locked flag kept as an int, and two title
 * images: one for the locked state and one for the unlocked state.
 */
package com.sylefen.module.task.entity;

import java.util.List;

/**
 * 任务组：一组按顺序闯关的任务，锁定状态同 EntityUtil，锁定与解锁时各有一张标题图
 */
public class TaskGroup {
	private String name;
	private int locked;
	private String lockImg;
	private String unlockImg;
	private List<Task> taskList;

	public String getName() {
		return name;
	}

	public int getLocked() {
		return locked;
	}

	public String getLockImg() {
		return lockImg;
	}

	public String getUnlockImg() {
		return unlockImg;
	}

	public List<Task> getTaskList() {
		return taskList;
	}
}
