/*
 * Response holder for task groups plus popup image data; toString reports only flag and groups,
 * not the popup fields.
 */
package com.sylefen.module.task.entity;

import java.util.List;

public class JsonTaskGroups {
	public boolean flag;
	public List<TaskGroup> groups;
	public String popImg;
	public String popThumbImg;
	/** 是否弹框 */
	public boolean showPop;
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "UserTask [flag=" + flag + ", groups=" + groups + "]";
	}
}
