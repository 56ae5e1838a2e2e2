/* Stand-in for the private com.futils library: names a bean's table; @Table("x") and @Table(name = "x") both work. */
package com.futils.annotation.sql;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {
    String name() default "";

    String value() default "";
}
