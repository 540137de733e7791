/*
 * Holds one question with its title, analysis, answer text and options, plus the user's current
 * answer state. A single choice lives in singleAnswer, while multiple choices build up in
 * multAnswers through add, remove and clear. setUserSelectCount keeps the previous count in
 * lastSelectCount, so callers can compare the old and new counts.
 */
package com.sylefen.module.task.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Question implements Serializable{
	public String analysis;
	public String title;
	private String rigthAnswer;
	/**
	 * 选项
	 */
	public List<Option> options;

	private int type;
	/**
	 * 单选时，用户选择的选项，初始值为-1
	 */
	private int singleAnswer = -1;
	/**
	 * Created empty and never replaced, so getMultAnswers hands out this same live list, and edits
	 * made by callers change the question's answer.
	 */
	private List<Integer> multAnswers = new ArrayList<Integer>();
	/**
	 * 用户选择答案数目
	 */
	private int userSelectCount;
	/**
	 * 上一次选择答案的个数
	 */
	private int lastSelectCount;
	public String getAnalysis() {
		return analysis;
	}
	public void setAnalysis(String analysis) {
		this.analysis = analysis;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public List<Option> getOptions() {
		return options;
	}
	public void setOptions(List<Option> options) {
		this.options = options;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getSingleAnswer() {
		return singleAnswer;
	}
	public void setSingleAnswer(int singleAnswer) {
		this.singleAnswer = singleAnswer;
	}
	public void clearMultAnswer(){
		multAnswers.clear();
	}
	/**
	 * No duplicate check: adding the same option twice stores it twice, and one remove call drops
	 * only one copy.
	 */
	public void addMultAnswer(Integer opt){
		multAnswers.add(opt);
	}
	public void removeMultAnswer(Integer opt){
		if (multAnswers.contains(opt)) {
			// The Integer argument selects List.remove(Object), so this removes by value, not by
			// index.
			multAnswers.remove(opt);
		}
	}
	public List<Integer> getMultAnswers() {
		return multAnswers;
	}
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "Question [analysis=" + analysis + ", title=" + title
				+ ", options=" + options + ", type=" + type
				+ ", singleAnswer=" + singleAnswer + ", multAnswers="
				+ multAnswers + ", userSelectCount=" + userSelectCount + "]";
	}
	public int getUserSelectCount() {
		return userSelectCount;
	}
	public void setUserSelectCount(int userSelectCount) {
		// Example: with the count at 2, setting 3 leaves lastSelectCount 2 and userSelectCount 3.
		lastSelectCount = this.userSelectCount;
		this.userSelectCount = userSelectCount;
	}
	public int getLastSelectCount() {
		return lastSelectCount;
	}
	public String getRigthAnswer() {
		return rigthAnswer;
	}
	public void setRigthAnswer(String rigthAnswer) {
		this.rigthAnswer = rigthAnswer;
	}
	
	
}
