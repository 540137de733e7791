/*
 * Holds three task progress states: locked, unlocked-not-passed and passed.
 */
package com.sylefen.module.task.entity;

public class EntityUtil {
	public static final int STATE_LOCK = 1;			// 任务未解锁
	public static final int STATE_UNLOCK_NOTPASS = 2;// 任务解锁，未通过
	public static final int STATE_UNLOCK_PASS = 3;		// 任务已通过
}
