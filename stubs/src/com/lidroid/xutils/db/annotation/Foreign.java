// Stand-in for the com.lidroid.xutils library's @Foreign (not served by any registry): a field holding another entity, stored as one of its column values (DbUtils).
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Foreign {
	/** column of this table holding the referenced value */
	String column();

	/** column of the referenced entity whose value is stored */
	String foreign();
}
