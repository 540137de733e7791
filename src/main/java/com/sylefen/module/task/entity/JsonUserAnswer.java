/*
 * Response holder pairing a success flag with a single UserAnswer; toString prints both.
 */
package com.sylefen.module.task.entity;

public class JsonUserAnswer {
	public boolean flag;
	public UserAnswer userAnswer;
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "JsonUserAnswer [flag=" + flag + ", userAnswer=" + userAnswer
				+ "]";
	}
}
