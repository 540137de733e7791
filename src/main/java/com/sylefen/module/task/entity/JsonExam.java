/*
 * Response holder with a success flag and the user's list of exams.
 */
package com.sylefen.module.task.entity;

import java.util.List;

public class JsonExam {
	public boolean flag;
	public List<UserTaskExam> userExam;
}
