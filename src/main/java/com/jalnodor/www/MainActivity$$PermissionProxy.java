/*
 * Routes permission results to MainActivity: the library calls grant or denied with the request
 * code, and only code 18010 is forwarded, to requestSdcardSuccess or requestSdcardFailed. Other
 * codes do nothing, and a rationale is never asked for.
 */
package com.jalnodor.www;

import com.zhy.m.permission.PermissionProxy;

public class MainActivity$$PermissionProxy implements PermissionProxy<MainActivity> {

    @Override
    public void grant(MainActivity source, int requestCode) {
        switch (requestCode) {
            case 18010:
                source.requestSdcardSuccess();
                break;
        }
    }

    @Override
    public void denied(MainActivity source, int requestCode) {
        switch (requestCode) {
            case 18010:
                source.requestSdcardFailed();
                break;
        }
    }

    @Override
    public void rationale(MainActivity source, int requestCode) {

    }

    @Override
    public boolean needShowRationale(int requestCode) {
        return false;
    }
}
