/*
 * Builds the join school class address from ConstValue.WEB_ADDRESS_NEW plus a path.
 */
package com.sylefen.module.task.util;

import com.sylefen.global.ConstValue;

public class HttpUrl{
	/** 加入学校班级 */
	public static final String JOIN_SCHOOL_CLASS      = ConstValue.WEB_ADDRESS_NEW + "user/joinSchoolForZhide";

}
