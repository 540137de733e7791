/*
 * Plain holder for one ability module, filled field by field through setters. content and orderdiy
 * have setters but no getters. Code outside the class can write them but never read them back. An
 * unset int reads as 0 and an unset String as null.
 */
package com.sylefen.manager.study.entity;

/**
 * An ability module of a company (QueryNenglimokuai_1.action): its id, name, description, order
 * and the company it belongs to.
 */
public class AbinityTag {
	private int id;
	private String name;
	private String content;
	private int orderdiy;
	private int companyid;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setOrderdiy(int orderdiy) {
		this.orderdiy = orderdiy;
	}

	public int getCompanyid() {
		return companyid;
	}

	public void setCompanyid(int companyid) {
		this.companyid = companyid;
	}
}
