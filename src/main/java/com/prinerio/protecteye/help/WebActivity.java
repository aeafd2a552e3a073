/*
 * Shows a web page in a WebView and loads the URL passed in the intent extra. It exposes the
 * bridge object to page scripts under the name andObj, and the back image closes the activity.
 */
package com.prinerio.protecteye.help;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.prinerio.protecteye.R;
import com.prinerio.protecteye.util.ScreenUtils;

/**
 * 内置浏览器页面，加载传入的URL并提供JS接口
 */
public class WebActivity extends Activity {

    WebBridge bridge = new WebBridgeImpl(this);

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        ScreenUtils.setStatusBarColor(this,R.color.bean_green);
        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Scripts can call only the bridge methods marked for JavaScript, which forward to the
        // email, app detail and blog handlers.
        webView.addJavascriptInterface(bridge, "andObj");
        String htmlUrl = getIntent().getStringExtra("intent_data_url");
        webView.loadUrl(htmlUrl);
        findViewById(R.id.img_back).setOnClickListener(new CloseClickListener(this));
    }

}
