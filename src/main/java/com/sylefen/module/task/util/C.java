/*
 * String constants for the task module: a server base address, an interface prefix and action
 * names.
 */
package com.sylefen.module.task.util;

public class C {
	public static final String FRONTTASK = "fronttask/";
	public static final String URL = "http://www.app-server.example/sm/";

	/**
	 * Not final, so it can be reassigned; it starts equal to FRONTTASK.
	 */
	public static String TASK_INTERFACE_PRE = FRONTTASK;

	/** 获取用户已参加的任务列表 */
	public static final String TASK_GROUPS 		= "getUserTask.action";
	public static final String TASK_DETAILS 	= "getTaskDetail.action";
	public static final String TASK_EXAM 			= "getTaskExam.action";
	public static final String TASK_POST_ANSWER 	= "postAnswer.action";
	public static final String TASK_RESULT 			= "getTaskResult.action";

}
