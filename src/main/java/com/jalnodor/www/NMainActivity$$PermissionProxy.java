/*
 * Routes MPermissions results for NMainActivity by request code: for 18010 a grant calls
 * requestSdcardSuccess and a denial calls requestSdcardFailed. Other codes and every rationale
 * call do nothing, and needShowRationale answers false for all codes.
 */
package com.jalnodor.www;

import com.zhy.m.permission.PermissionProxy;

public class NMainActivity$$PermissionProxy implements PermissionProxy<NMainActivity> {

    @Override
    public void grant(NMainActivity source, int requestCode) {
        switch(requestCode) {
        // 18010 matches the code NMainActivity requests with and names in its grant and deny
        // annotations.
        case 18010:
            source.requestSdcardSuccess();
            break;
        default:
            break;
        }
    }

    @Override
    public void denied(NMainActivity source, int requestCode) {
        switch(requestCode) {
        case 18010:
            source.requestSdcardFailed();
            break;
        default:
            break;
        }
    }

    @Override
    public void rationale(NMainActivity source, int requestCode) {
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
