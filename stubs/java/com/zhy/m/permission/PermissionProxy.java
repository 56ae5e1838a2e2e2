// Stand-in for the com.zhy.m.permission runtime-permission library: the interface that the
// generated *$$PermissionProxy classes in the app implement.
package com.zhy.m.permission;

public interface PermissionProxy<T> {
    void grant(T source, int requestCode);

    void denied(T source, int requestCode);

    void rationale(T source, int requestCode);

    boolean needShowRationale(int requestCode);
}
