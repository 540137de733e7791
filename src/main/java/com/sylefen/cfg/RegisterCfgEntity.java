/*
 * Single-field bean holding the fully qualified name of an activity class as a String, resolved
 * only at run time.
 */
package com.sylefen.cfg;

/**
 * The register setting (raw resource "register"): {"className": the activity the register button
 * opens}. Same form as the guide_jump, login and choose_jump settings.
 */
public class RegisterCfgEntity {

	private String className;

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}
}
