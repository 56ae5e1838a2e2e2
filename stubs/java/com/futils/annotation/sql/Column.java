/* Stand-in for the private com.futils library: a stored field; isId marks the row key SQLStored uses. */
package com.futils.annotation.sql;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    String name() default "";

    String value() default "";

    boolean isId() default false;
}
