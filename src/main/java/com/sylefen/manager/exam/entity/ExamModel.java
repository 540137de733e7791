/*
 * Holds one exam, practice or survey entry as fastjson builds it from a server reply, together
 * with its questions and the user's results. ExamListFragment parses a page of these from the
 * reply's "content" array and passes the chosen one to the next screen as the Serializable extra
 * "examModel". Every field is a plain property: each getter returns the stored value and each
 * setter overwrites it, with no checks or derived values. Any int key missing from the JSON keeps
 * Java's default of 0, and any missing object key stays null.
 */
package com.sylefen.manager.exam.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class ExamModel implements Serializable {

	/**
	 * A fixed version keeps Java serialization from computing one from the class's shape when the
	 * model is sent as an intent extra.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * fastjson reads and writes this field under the JSON key "id", not "examId".
	 */
	@JSONField(name = "id") private int examId;
	private String name;
	private String abouts;
	private int questionCount;

	private Date startTime;
	private Date endTime;
	private int lastScore;
	private int highestScore;
	private int lastSeconds;
	private String lastMessage;
	private int scoreline;
	private int maxMinutes;
	private int strictSubmit;
	private int strictResult;
	private int fullScore;
	/**
	 * The retry counts are stored as given, and nothing here keeps leftRetry in step with maxRetry
	 * and doneRetry.
	 */
	private int maxRetry;
	private int doneRetry;
	private int leftRetry;
	private int flag;
	private int examState;
	private String message;
	private int usersFinished;

	private int examType;

	private int doneSeconds;
	private int timerSeconds;

	/**
	 * This list is serialized with the model, so ExamQuestionModel must also be Serializable when
	 * the model is passed as an extra.
	 */
	private List<ExamQuestionModel> questions;

	public int getExamId() {
		return examId;
	}

	public void setExamId(int id) {
		this.examId = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAbouts() {
		return abouts;
	}

	public void setAbouts(String abouts) {
		this.abouts = abouts;
	}

	public int getQuestionCount() {
		return questionCount;
	}

	public void setQuestionCount(int questionCount) {
		this.questionCount = questionCount;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public int getHighestScore() {
		return highestScore;
	}

	public void setHighestScore(int highestScore) {
		this.highestScore = highestScore;
	}

	public int getLastScore() {
		return lastScore;
	}

	public void setLastScore(int lastScore) {
		this.lastScore = lastScore;
	}

	public int getDoneSeconds() {
		return doneSeconds;
	}

	public void setDoneSeconds(int doneSeconds) {
		this.doneSeconds = doneSeconds;
	}

	public int getTimerSeconds() {
		return timerSeconds;
	}

	public void setTimerSeconds(int timerSeconds) {
		this.timerSeconds = timerSeconds;
	}

	public int getLastSeconds() {
		return lastSeconds;
	}

	public void setLastSeconds(int lastSeconds) {
		this.lastSeconds = lastSeconds;
	}

	public String getLastMessage() {
		return lastMessage;
	}

	public void setLastMessage(String lastMessage) {
		this.lastMessage = lastMessage;
	}

	public int getScoreline() {
		return scoreline;
	}

	public void setScoreline(int scoreline) {
		this.scoreline = scoreline;
	}

	public int getMaxMinutes() {
		return maxMinutes;
	}

	public void setMaxMinutes(int maxMinutes) {
		this.maxMinutes = maxMinutes;
	}

	public int getFullScore() {
		return fullScore;
	}

	public void setFullScore(int fullScore) {
		this.fullScore = fullScore;
	}

	public int getMaxRetry() {
		return maxRetry;
	}

	public void setMaxRetry(int maxRetry) {
		this.maxRetry = maxRetry;
	}

	public int getDoneRetry() {
		return doneRetry;
	}

	public void setDoneRetry(int doneRetry) {
		this.doneRetry = doneRetry;
	}

	public int getLeftRetry() {
		return leftRetry;
	}

	public void setLeftRetry(int leftRetry) {
		this.leftRetry = leftRetry;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public int getExamState() {
		return examState;
	}

	public void setExamState(int examState) {
		this.examState = examState;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getUsersFinished() {
		return usersFinished;
	}

	public void setUsersFinished(int usersFinished) {
		this.usersFinished = usersFinished;
	}

	public int getExamType() {
		return examType;
	}

	public void setExamType(int examType) {
		this.examType = examType;
	}

	public int getStrictSubmit() {
		return strictSubmit;
	}

	public void setStrictSubmit(int strictSubmit) {
		this.strictSubmit = strictSubmit;
	}

	public int getStrictResult() {
		return strictResult;
	}

	public void setStrictResult(int strictResult) {
		this.strictResult = strictResult;
	}

	public List<ExamQuestionModel> getQuestions() {
		// The stored list itself is returned, so a caller who changes it changes this model.
		return questions;
	}

	public void setQuestions(List<ExamQuestionModel> questions) {
		// The caller's list is kept by reference, not copied.
		this.questions = questions;
	}

}
