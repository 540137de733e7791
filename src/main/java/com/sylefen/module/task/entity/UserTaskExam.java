/*
 * One exam of a task node: its name, questions and the user's answer. The public fields and their
 * getters reach the same values; nodeId is private and starts at 0.
 */
package com.sylefen.module.task.entity;

import java.util.List;

public class UserTaskExam {
	public String name;
	public List<Question> questions;
	public UserAnswer userAnswer;
	private int nodeId;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public UserAnswer getUserAnswer() {
		return userAnswer;
	}
	public void setUserAnswer(UserAnswer userAnswer) {
		this.userAnswer = userAnswer;
	}
	public List<Question> getQuestions() {
		return questions;
	}
	public void setQuestions(List<Question> questions) {
		this.questions = questions;
	}
	public int getNodeId() {
		return nodeId;
	}
	public void setNodeId(int nodeId) {
		this.nodeId = nodeId;
	}
	
	
}
