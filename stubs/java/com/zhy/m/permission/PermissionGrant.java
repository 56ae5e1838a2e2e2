// Stand-in for the com.zhy.m.permission library: marks the method run when a request code is
// granted. Dispatch goes through the hand-written *$$PermissionProxy classes, not this annotation.
package com.zhy.m.permission;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface PermissionGrant {
    int value();
}
