// Stand-in for the com.lidroid.xutils library's @Finder (not served by any registry): a field filled on load with the entity (or List) whose targetColumn equals this entity's valueColumn; not stored (DbUtils).
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Finder {
	/** column of this entity whose value is looked for */
	String valueColumn();

	/** column of the field's entity that must hold that value */
	String targetColumn();
}
