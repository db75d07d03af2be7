package com.ixvavia.cf;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void loadsTheSiteWithTheBridgeAndShowsLoading() {
        MainActivity activity = Bridge.start();
        assertEquals("http://app.example/", shadowOf(activity.webView).getLastLoadedUrl());
        assertNotNull(shadowOf(activity.webView).getJavascriptInterface("AndroidWebView"));
        assertTrue(activity.webView.getSettings().getJavaScriptEnabled());

        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        View overlay = activity.findViewById(R.id.sccool);
        client.onPageStarted(activity.webView, "http://app.example/", null);
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        assertEquals(View.VISIBLE, overlay.getVisibility());
        shadowOf(activity.webView).getWebChromeClient().onProgressChanged(activity.webView, 40);
        assertEquals(40, activity.progressBar.getProgress());
        client.onPageFinished(activity.webView, "http://app.example/");
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        assertEquals(View.GONE, overlay.getVisibility());
    }
}
