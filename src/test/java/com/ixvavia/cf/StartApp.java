/*
 * Starts MainActivity under Robolectric and prints the loaded URL and whether the bridge object is
 * registered; it asserts nothing.
 */
package com.ixvavia.cf;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Example start under Robolectric: mvn -B -q test -Dtest=StartApp (see README). */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        MainActivity activity = Bridge.start();
        System.out.println("loaded: " + shadowOf(activity.webView).getLastLoadedUrl());
        // getJavascriptInterface gives null when nothing is registered under that name.
        if (shadowOf(activity.webView).getJavascriptInterface("AndroidWebView") != null) {
            System.out.println("bridge: AndroidWebView");
        }
    }
}
