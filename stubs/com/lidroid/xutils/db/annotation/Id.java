// Stand-in for xUtils' @Id (com.lidroid.xutils, not served by any registry here): marks the key
// field of an entity for the DbUtils replacement in this folder. A numeric key of 0 means "not
// stored yet" and gets a generated value.
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Id {
}
