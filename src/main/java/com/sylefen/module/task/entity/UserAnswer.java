/*
 * Serializable record of a user's answer to an exam. It keeps the score, star rank and
 * right-question count from this attempt next to their best values, along with the total question
 * count, the answer array as a string and the right answers. Every field is a boxed type or String
 * left null until set.
 */
package com.sylefen.module.task.entity;

import java.io.Serializable;

public class UserAnswer implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * Boxed Integers may be null, so a caller that unboxes a score, rank or size value without a
	 * check will throw NullPointerException.
	 */
	private Integer score;
	/**
	 * Kept as one string; this class neither parses nor checks its format.
	 */
	private String answerarray;
	private Integer starRank;
	private Integer bestScore;
	private Integer bestStarRank;
	private Integer questionSize;
	private Integer rightQustionSize;
	private Integer bestRightQustionSize;
	private String rightAnswer;
	
	public Integer getScore() {
		return score;
	}
	public void setScore(Integer score) {
		this.score = score;
	}
	public String getAnswerarray() {
		return answerarray;
	}
	public void setAnswerarray(String answerarray) {
		this.answerarray = answerarray;
	}
	public Integer getStarRank() {
		return starRank;
	}
	public void setStarRank(Integer starRank) {
		this.starRank = starRank;
	}
	public Integer getBestScore() {
		return bestScore;
	}
	public void setBestScore(Integer bestScore) {
		this.bestScore = bestScore;
	}
	public Integer getQuestionSize() {
		return questionSize;
	}
	public void setQuestionSize(Integer questionSize) {
		this.questionSize = questionSize;
	}
	public Integer getRightQustionSize() {
		return rightQustionSize;
	}
	public void setRightQustionSize(Integer rightQustionSize) {
		this.rightQustionSize = rightQustionSize;
	}
	public Integer getBestStarRank() {
		return bestStarRank;
	}
	public void setBestStarRank(Integer bestStarRank) {
		this.bestStarRank = bestStarRank;
	}
	public Integer getBestRightQustionSize() {
		return bestRightQustionSize;
	}
	public void setBestRightQustionSize(Integer bestRightQustionSize) {
		this.bestRightQustionSize = bestRightQustionSize;
	}
	public String getRightAnswer() {
		return rightAnswer;
	}
	public void setRightAnswer(String rightAnswer) {
		this.rightAnswer = rightAnswer;
	}
	
}
