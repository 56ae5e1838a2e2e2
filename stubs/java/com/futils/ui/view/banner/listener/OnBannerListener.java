/* Stand-in for the private com.futils library: a tap on a Banner page. */
package com.futils.ui.view.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
