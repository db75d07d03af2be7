/*
 * Drives MainActivity's WebView callbacks straight through Robolectric shadows instead of loading
 * pages, and checks what the activity does in reply. Each test takes its activity from
 * Bridge.start() and reaches the download listener, WebViewClient or WebChromeClient the activity
 * installed. It calls one of them with a crafted argument, then inspects started intents, loaded
 * URLs, dialogs or the finishing state, calling Bridge.idle() before it reads started activities
 * or whether the activity is finishing. Throughout, app.example plays the app's own site and
 * other.example a foreign one.
 */
package com.ixvavia.cf;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WebPageTest {
    /**
     * JUnit builds a new test instance for each test method, so every test gets its own activity,
     * WebView and chrome client from these initialisers.
     */
    private final MainActivity activity = Bridge.start();
    private final WebView webView = activity.webView;
    private final WebChromeClient chrome = shadowOf(webView).getWebChromeClient();

    /**
     * Reads and consumes the next activity the activity started, so successive calls see
     * successive intents; with none started, getNextStartedActivity gives null and the getAction()
     * call fails.
     */
    private String nextViewed() {
        Bridge.idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    //Robolectric's WebView has no FileChooserParams.parseResult (UnsupportedOperationException), so the picked
    //file's way back through onActivityResult is not run here; a second chooser cancels the first with null.
    @Test
    public void fileChooserIsStartedAndAPendingOneCancelled() {
        // The non-null marker lets the later assertNull prove the first callback really received
        // null rather than never being called.
        Object[] answer = {"none"};
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return new String[0]; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT); }
        };
        assertTrue(chrome.onShowFileChooser(webView, uris -> answer[0] = uris, params));
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(5174, chooser.requestCode);
        assertEquals("*/*", chooser.intent.getType());
        // Opening a second chooser while the first is pending must answer the first callback with
        // null before taking over.
        assertTrue(chrome.onShowFileChooser(webView, uris -> { }, params));
        assertNull(answer[0]);
    }

    @Test
    public void downloadsLinksAndNewWindows() {
        // A download is not loaded in the WebView but handed, with the same URL, to an ACTION_VIEW
        // intent.
        shadowOf(webView).getDownloadListener().onDownloadStart("http://app.example/a.pdf", "", "", "", 1);
        assertEquals("http://app.example/a.pdf", nextViewed());

        // A link on app.example is consumed (true) and loaded in the same WebView.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://app.example/b"));
        assertEquals("http://app.example/b", shadowOf(webView).getLastLoadedUrl());
        // A link to another host goes to an external viewer, and the WebView keeps app.example/b
        // as its last loaded URL.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://other.example/c"));
        assertEquals("http://other.example/c", nextViewed());
        assertEquals("http://app.example/b", shadowOf(webView).getLastLoadedUrl());

        // onCreateWindow must place a new WebView into the transport carried by the message; that
        // popup's client then sends a foreign URL out to a viewer as well.
        WebView.WebViewTransport transport = webView.new WebViewTransport();
        Message message = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);
        assertTrue(chrome.onCreateWindow(webView, false, true, message));
        WebView window = transport.getWebView();
        assertTrue(shadowOf(window).getWebViewClient().shouldOverrideUrlLoading(window, "http://other.example/"));
        assertEquals("http://other.example/", nextViewed());
    }

    /**
     * Sends a back-key press to the activity and returns whether the activity consumed it.
     */
    private boolean back() {
        return activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backKeyGoesBackOrAsksToQuit() {
        // With history available, back is consumed and goes back exactly once in the WebView.
        shadowOf(webView).setCanGoBack(true);
        assertTrue(back());
        assertEquals(1, shadowOf(webView).getGoBackInvocations());

        shadowOf(webView).setCanGoBack(false);
        // Negative comes first so the activity is still alive for the second round; only the
        // positive answer may finish it.
        int[] answers = {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE};
        for (int answer : answers) {
            assertTrue(back());
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // The quit dialog is matched by its exact message text.
            assertEquals("是否退出软件?", shadowOf(dialog).getMessage().toString());
            dialog.getButton(answer).performClick();
            Bridge.idle();
            assertEquals(answer == DialogInterface.BUTTON_POSITIVE, activity.isFinishing());
        }
    }

    @Test
    public void pagePermissionsGrantedToOwnSiteOnlyAndAlertsConfirmed() {
        String[] asked = {PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE};
        // The own origin must get exactly the asked resources and no deny; the foreign origin must
        // be denied with nothing granted.
        for (String origin : new String[]{"http://app.example/", "http://other.example/"}) {
            boolean own = origin.equals("http://app.example/");
            // One-element arrays serve as holders because the anonymous request can only capture
            // effectively final locals.
            String[][] granted = new String[1][];
            boolean[] denied = new boolean[1];
            chrome.onPermissionRequest(new PermissionRequest() {
                @Override public Uri getOrigin() { return Uri.parse(origin); }
                @Override public String[] getResources() { return asked; }
                @Override public void grant(String[] resources) { granted[0] = resources; }
                @Override public void deny() { denied[0] = true; }
            });
            assertArrayEquals(own ? asked : null, granted[0]);
            assertEquals(!own, denied[0]);
        }

        boolean[] confirmed = new boolean[1];
        // The receiver records the result the chrome client sets, so true here shows the alert was
        // confirmed without waiting for the user.
        JsResult result = new JsResult(r -> confirmed[0] = r.getResult());
        assertTrue(chrome.onJsAlert(webView, "http://app.example/", "hi", result));
        assertTrue(confirmed[0]);
    }
}
