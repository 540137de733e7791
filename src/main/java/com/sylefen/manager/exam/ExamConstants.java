package com.sylefen.manager.exam;

public class ExamConstants {

	/**
	 * Page or batch size of ten items.
	 */
	public static final int ITEM_SIZE = 10;
	
	/**
	 * Kinds of exam screens; history covers both practice and exam records.
	 */
	public static enum Type {
		PRACTICE, // 练习
		EXAM, // 考试
		SURVEY, // 问卷
		PRACTICE_EXAM_HISTORY, // 考试练习历史记录
		SURVEY_HISTORY, // 问卷历史记录
	}
	
}
