package com.jalnodor.www.view.videoview;

/**
 * The player's user action codes, as the served player reports them.
 */
public interface JZUserAction extends cn.jzvd.JZUserAction {
}
