package com.jalnodor.www.act;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.futils.annotation.view.ContentView;
import com.futils.annotation.view.ViewID;
import com.jalnodor.www.R;
import com.jalnodor.www.base.BaseAct;

/**
 * Shows the web page of a banner: extra "url", with extra "title" (may be null) as the title.
 */
@ContentView(R.layout.act_web)
public class WebAct extends BaseAct {
    @ViewID(R.id.web)
    WebView web;

    @Override
    public void things(View v) {

    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        String title = getIntent().getStringExtra("title");
        setTitle(title == null ? "" : title);
        setBackDrawable(getResources().getDrawable(R.drawable.title_back));
        setSlideBack(true);
        WebSettings settings = web.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // Links stay in this view instead of opening a browser.
        web.setWebViewClient(new WebViewClient());
        web.loadUrl(getIntent().getStringExtra("url"));
    }
}
