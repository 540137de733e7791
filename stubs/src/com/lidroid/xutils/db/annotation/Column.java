// Stand-in for the com.lidroid.xutils library's @Column (not served by any registry): the column name of an entity field (DbUtils).
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
	/**
	 * The column name is required in this stub, while xUtils gives it an empty default and also
	 * has a defaultValue element.
	 */
	String column();
}
