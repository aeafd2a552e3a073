/*
 * Splits the entry points that JavaScript can call from their handling. Each annotated js2 method
 * only forwards to an abstract method that a subclass implements.
 */
package com.prinerio.protecteye.help;

import android.webkit.JavascriptInterface;

public abstract class WebBridge
{
    public abstract void openEmail(String emailAddress);

    public abstract void openAppDetail();

    public abstract void openTechnologyBlog();

    @JavascriptInterface
    public void js2EMail(final String email) {
        openEmail(email);
    }

    @JavascriptInterface
    public void js2AppDetail() {
        openAppDetail();
    }

    @JavascriptInterface
    public void js2TechnologyBlog() {
        openTechnologyBlog();
    }
}
