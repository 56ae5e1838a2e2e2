/*
 * Extends JZUserAction with codes 101 to 103 for the standard player's extra click actions.
 */
package com.jalnodor.www.view.videoview;

/**
 * 标准动作监听
 */

public interface JZUserActionStandard extends JZUserAction {

    int ON_CLICK_START_THUMB = 101;//点击了start的thumb


    int ON_CLICK_BLANK = 102;//点击了空白区域

    int ON_CLICK_START_WIFIDIALOG = 103;
}
