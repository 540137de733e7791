/*
 * Response holder for one task with flag, message and code; toString prints only flag and task.
 */
package com.sylefen.module.task.entity;

public class JsonTaskDetail {
	public boolean flag;
	public String msg;
	public int code;
	public Task task;
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "TaskDetail [flag=" + flag + ", task=" + task + "]";
	}
}
