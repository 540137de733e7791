/*
 * Holds the best star rank a user reached on a task, read and written through one getter and
 * setter pair.
 */
package com.sylefen.module.task.entity;

import java.io.Serializable;

/**
 * 用户与任务的关系：用户闯过一次任务后才有，记录最好的星级
 */
public class RelTaskUser implements Serializable {
	private static final long serialVersionUID = 1L;
	/** 最好星级，与 UserAnswer 同名，后台按此字段下发 */
	private int bestStarRank;

	public int getBestStartRank() {
		return bestStarRank;
	}

	public void setBestStartRank(int bestStarRank) {
		this.bestStarRank = bestStarRank;
	}
}
