/*
 * Routes MPermissions results for SplashAct: request code 18014, used by its storage request,
 * calls requestSdcardSuccess on a grant and requestSdcardFailed on a denial. Other codes and every
 * rationale call do nothing, and needShowRationale is false for all codes.
 */
package com.jalnodor.www;

import com.zhy.m.permission.PermissionProxy;

public class SplashAct$$PermissionProxy implements PermissionProxy<SplashAct> {

    @Override
    public void grant(SplashAct source, int requestCode) {
        switch(requestCode) {
        case 18014:
            source.requestSdcardSuccess();
            break;
        default:
            break;
        }
    }

    @Override
    public void denied(SplashAct source, int requestCode) {
        switch(requestCode) {
        case 18014:
            source.requestSdcardFailed();
            break;
        default:
            break;
        }
    }

    @Override
    public void rationale(SplashAct source, int requestCode) {
        switch(requestCode) {
        default:
            break;
        }
    }

    @Override
    public boolean needShowRationale(int requestCode) {
        return false;
    }
}
