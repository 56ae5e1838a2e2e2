/*
 * Shows the pig-raising agreement as a web page in a WebView and keeps link navigation inside it,
 * with JavaScript enabled and a default WebChromeClient set.
 */
package com.jalnodor.www.act;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.futils.annotation.view.ContentView;
import com.futils.annotation.view.ViewID;
import com.jalnodor.www.R;
import com.jalnodor.www.base.BaseAct;

/***
 * @className: FeedPigProtocolAct
 * @description: 养猪协议
 */
@ContentView(R.layout.act_feedpigprotocol)
public class FeedPigProtocolAct extends BaseAct {
    @ViewID(R.id.pdfview)
    WebView pdf;

    @Override
    public void things(View view) {

    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        setTitle("养猪协议");
        setBackDrawable(getResources().getDrawable(R.drawable.title_back));
        setSlideBack(true);
        // displayAgreement loads a fixed web address whatever string it is given.
        displayAgreement(" ");
    }

    private void displayAgreement(String assetFileName) {

        pdf.loadUrl("https://service.example/agreement/");
        // Returning true after loading the URL in the same view keeps links inside this WebView
        // instead of handing them to another app.
        pdf.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;

            }
        });
        pdf.getSettings().setJavaScriptEnabled(true);
        pdf.setWebChromeClient(new WebChromeClient());

    }
}
