// Stand-in for the com.lidroid.xutils library's @Table (not served by any registry): the SQLite table an entity class is stored in (DbUtils).
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {
	/**
	 * The name is required in this stub, while xUtils gives it an empty default and then builds
	 * the table name from the class.
	 */
	String name();
}
