// Stand-in for xUtils' @Table (com.lidroid.xutils, not served by any registry here): names the
// SQLite table of an entity class for the DbUtils replacement in this folder.
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {
	String name() default "";
}
