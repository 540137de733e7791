/*
 * Plain serializable bean of four fields, set and read through its accessors. Being Serializable
 * lets a whole instance travel in an Intent extra.
 */
package com.sylefen.cfg;

import java.io.Serializable;

/**
 * A course module of the "module" asset: its name (the server's tablename), the drawable name of
 * its icon, a one-line tip, and the server table id, which QueryTableInfo.action may replace.
 * Passed to CourseSearchResultActivity as an intent extra.
 */
public class CourseModule implements Serializable {
	/**
	 * Fixed explicitly, so deserialization does not rest on a computed UID that any change to the
	 * class would alter.
	 */
	private static final long serialVersionUID = 1L;

	private String name;
	private String imgName;
	private String tip;
	/**
	 * Zero until set, since an int field defaults to 0.
	 */
	private int tableId;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImgName() {
		return imgName;
	}

	public void setImgName(String imgName) {
		this.imgName = imgName;
	}

	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	public int getTableId() {
		return tableId;
	}

	public void setTableId(int tableId) {
		this.tableId = tableId;
	}
}
