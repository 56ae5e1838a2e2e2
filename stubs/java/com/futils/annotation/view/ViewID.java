/* Stand-in for the private com.futils library: a field FActivity/FFragment fill with findViewById(value). */
package com.futils.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewID {
    int value();
}
