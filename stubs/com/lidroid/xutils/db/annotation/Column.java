// Stand-in for xUtils' @Column (com.lidroid.xutils, not served by any registry here): names the
// SQLite column of an entity field for the DbUtils replacement in this folder.
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
	String column() default "";
}
