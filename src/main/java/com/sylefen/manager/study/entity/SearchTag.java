/*
 * Plain holder pairing an ability's id and name with its tag strings. getTagArray returns the
 * stored array itself, not a copy, so changing its elements changes this object's tags.
 */
package com.sylefen.manager.study.entity;

/**
 * One group of the study map (studyPage/QueryTagForStudyMap.action): an ability and the search
 * tags under it.
 */
public class SearchTag {
	private int abilityId;
	private String abilityName;
	private String[] tagArray;

	public int getAbilityId() {
		return abilityId;
	}

	public void setAbilityId(int abilityId) {
		this.abilityId = abilityId;
	}

	public String getAbilityName() {
		return abilityName;
	}

	public void setAbilityName(String abilityName) {
		this.abilityName = abilityName;
	}

	public String[] getTagArray() {
		return tagArray;
	}

	public void setTagArray(String[] tagArray) {
		this.tagArray = tagArray;
	}
}
