/*
 * Robolectric tests that open three screens from the main activity by clicking its items, check
 * what each screen shows, and check that its back button finishes it. AppHost gives each test the
 * main activity and then the activity that the click started. tearDown restores the US default
 * locale and calls AppHost.reset after every test.
 */
package com.prinerio.protecteye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.TextView;

import com.prinerio.protecteye.alive.KeepAliveActivity;
import com.prinerio.protecteye.help.WebActivity;
import com.prinerio.protecteye.help.WebBridge;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.Locale;
import java.util.Scanner;

/** Jobs 18 to 20: the help page, the keep-alive guide and look far, opened from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @After
    public void tearDown() {
        // The help test switches the default locale to China, and this restore keeps the tests
        // that follow from seeing that locale.
        Locale.setDefault(Locale.US);
        AppHost.reset();
    }

    @Test
    public void helpPageLoadsTheLocalesAssetAndItsLinksWork() throws Exception {
        // With the China locale set, the help page is expected to come from the zh asset folder,
        // as the URL check below shows.
        Locale.setDefault(Locale.CHINA);
        AppHost.main().findViewById(R.id.img_help).performClick();
        // The click is expected to start WebActivity, and AppHost.next hands back that started
        // instance.
        WebActivity activity = (WebActivity) AppHost.next();
        WebView webView = activity.findViewById(R.id.webView);
        String url = shadowOf(webView).getLastLoadedUrl();
        assertEquals("file:///android_asset/web/zh/eyepro_help.htm", url);
        try (InputStream page = activity.getAssets().open(url.substring("file:///android_asset/".length()))) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // page as one token.
            String html = new Scanner(page, "UTF-8").useDelimiter("\\A").next();
            // The page must call all three bridge methods through the name andObj, which is the
            // name the bridge is fetched by below.
            assertTrue(html.contains("andObj.js2EMail(") && html.contains("andObj.js2AppDetail()")
                    && html.contains("andObj.js2TechnologyBlog()"));
        }

        // Calling the bridge from Java runs the same methods the page's JavaScript calls.
        WebBridge bridge = (WebBridge) shadowOf(webView).getJavascriptInterface("andObj");
        // No activity can handle a mailto intent yet, so the bridge is expected to show the no-app
        // toast and start nothing.
        bridge.js2EMail("feedback@example.com");
        assertEquals(activity.getString(R.string.no_app_can_send_email), ShadowToast.getTextOfLatestToast());
        // Once AppHost makes a SENDTO mailto intent resolvable, the same call must start it with
        // the address as its data.
        AppHost.resolvable(new Intent(Intent.ACTION_SENDTO, android.net.Uri.parse("mailto:feedback@example.com")));
        bridge.js2EMail("feedback@example.com");
        assertEquals("mailto:feedback@example.com", shadowOf(activity).getNextStartedActivity().getDataString());
        bridge.js2AppDetail();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // As with mail, the blog call first finds no app and toasts, then starts a VIEW intent
        // once one for its URL is made resolvable.
        bridge.js2TechnologyBlog();
        assertEquals(activity.getString(R.string.no_app_can_open_web_url), ShadowToast.getTextOfLatestToast());
        AppHost.resolvable(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://blog.example")));
        bridge.js2TechnologyBlog();
        assertEquals("https://blog.example", shadowOf(activity).getNextStartedActivity().getDataString());

        activity.findViewById(R.id.img_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void keepAliveGuideShowsItsPages() {
        AppHost.main().findViewById(R.id.setItem_keep_alive).performClick();
        KeepAliveActivity activity = (KeepAliveActivity) AppHost.next();
        ViewPager pager = activity.findViewById(R.id.vp_guide);
        String[] guides = activity.getResources().getStringArray(R.array.keep_alive_guides);
        // The pager must hold one page for each entry of the keep_alive_guides string array.
        assertEquals(guides.length, pager.getAdapter().getCount());
        // The first child page must show the first guide string in its description view.
        TextView first = pager.getChildAt(0).findViewById(R.id.txt_description);
        assertEquals(guides[0], first.getText().toString());
        assertEquals(activity.getString(R.string.keep_alive),
                ((TextView) activity.findViewById(R.id.txt_top_guide_title)).getText().toString());
        activity.findViewById(R.id.img_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lookFarOpensAndBackClosesIt() {
        AppHost.main().findViewById(R.id.setItem_look_far).performClick();
        // The look-far item is expected to start LookfarActivity, whose shared top bar shows the
        // look_far title.
        LookfarActivity activity = (LookfarActivity) AppHost.next();
        assertEquals(activity.getString(R.string.look_far),
                ((TextView) activity.findViewById(R.id.txt_top_guide_title)).getText().toString());
        activity.findViewById(R.id.img_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
