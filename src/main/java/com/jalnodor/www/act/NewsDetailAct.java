/*
 * Shows a news article in a WebView. onViewCreated takes the article id from the intent, and
 * getData fetches the article record and loads its web_address into the WebView. Any failure shows
 * a toast and closes the screen. getNewContent is a standalone helper that rewrites HTML so images
 * fit the available width.
 */
package com.jalnodor.www.act;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.futils.annotation.view.ContentView;
import com.futils.annotation.view.ViewID;
import com.futils.net.Header;
import com.futils.net.HttpParams;
import com.futils.net.HttpUtils;
import com.jalnodor.www.R;
import com.jalnodor.www.base.BaseAct;
import com.jalnodor.www.bean.NewsListBean;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

@ContentView(R.layout.act_newsdetail)
public class NewsDetailAct extends BaseAct {
    @ViewID(R.id.web)
    WebView web;

    @ViewID(R.id.d_title)
    TextView d_title;
    @ViewID(R.id.d_time)
    TextView d_time;
    @ViewID(R.id.d_source)
    TextView d_source;
    private WebSettings webSettings;

    @Override
    public void things(View v) {

    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        setTitle("");
        setBackDrawable(getResources().getDrawable(R.drawable.title_back));
        setSlideBack(true);
        // If the extra is absent, getStringExtra returns null and string concatenation puts "null"
        // into the request path.
        id = getIntent().getStringExtra("id");
        getData();
    }

    /**
     * Assigned in onViewCreated, which runs after this initializer, so the intent value replaces
     * the empty default.
     */
    String id = "";

    public void getData() {
        HttpParams httpParams = new HttpParams("https://app.example/mobile/news/" + id + "/");
        httpParams.setHeader(getHeader());
        httpParams.noCache();
        request(httpParams, new HttpUtils.OnHttpListener<NewsListBean.ResultsEntity>() {
            @Override
            public void onComplete(HttpParams httpParams, Header header, NewsListBean.ResultsEntity newsBean, boolean success) {
                if (success) {
                    // The settings are applied before loadUrl so the first load already uses them.
                    // An exception here, such as from a null record, takes the same
                    // toast-and-finish path as a failed request.
                    try {
                        webSettings = web.getSettings();
                        webSettings.setDisplayZoomControls(false);
                        webSettings.setSupportZoom(false);
                        //设置自适应屏幕
                        webSettings.setDefaultTextEncodingName("utf-8");
                        webSettings.setDomStorageEnabled(true);
                        // A wide viewport with overview mode scales the page to the screen width,
                        // and SINGLE_COLUMN lays content out in one column.
                        webSettings.setUseWideViewPort(true);
                        webSettings.setLoadWithOverviewMode(true);
                        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                        web.loadUrl(newsBean.getWeb_address());
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast("获取新闻详情失败");
                        finish();
                    }

                } else {
                    showToast("获取新闻详情失败");
                    finish();

                }

            }
        });
    }

    /**
     * 方法摘要：对网新提进行解析，改变其中的图片的尺寸不影响图片的质量
     */
    public static String getNewContent(String htmltext) {
        // Jsoup wraps the input in a full html/head/body document, so the output is a whole
        // document even for a fragment. Every img gets width 100% and height auto, which scales it
        // to its container without changing the image data. If parsing throws, the input is
        // returned unchanged.
        try {
            Document doc = Jsoup.parse(htmltext);
            Elements elements = doc.getElementsByTag("img");
            for (Element element : elements) {
                element.attr("width", "100%").attr("height", "auto");
            }
            return doc.toString();
        } catch (Exception e) {
            return htmltext;
        }
    }
}
