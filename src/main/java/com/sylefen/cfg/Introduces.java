/*
 * Plain holder for one image name, reached through its getter and setter.
 */
package com.sylefen.cfg;

public class Introduces {

	private String imgName;

	public String getImgName() {
		return imgName;
	}

	public void setImgName(String imgName) {
		this.imgName = imgName;
	}


}
