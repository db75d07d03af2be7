/*
 * Tests the start of the app. It checks the first page load with the bridge and the loading
 * indicators, the permission dialog leading to the app settings, and notifications being off
 * opening a settings screen. It also checks the update check, which is pointed at a MockWebServer
 * and shows a download prompt only for a newer version.
 */
package com.ixvavia.cf;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebViewClient;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void loadsTheSiteWithTheBridgeAndShowsLoading() {
        MainActivity activity = Bridge.start();
        // The start page is loaded, the bridge is registered and JavaScript is on.
        assertEquals("http://app.example/", shadowOf(activity.webView).getLastLoadedUrl());
        assertNotNull(shadowOf(activity.webView).getJavascriptInterface("AndroidWebView"));
        assertTrue(activity.webView.getSettings().getJavaScriptEnabled());

        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        View overlay = activity.findViewById(R.id.sccool);
        // Calling the client callbacks directly acts out a page load: start shows the progress bar
        // and the sccool overlay, 40 sets the bar, and finish hides both.
        client.onPageStarted(activity.webView, "http://app.example/", null);
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        assertEquals(View.VISIBLE, overlay.getVisibility());
        shadowOf(activity.webView).getWebChromeClient().onProgressChanged(activity.webView, 40);
        assertEquals(40, activity.progressBar.getProgress());
        client.onPageFinished(activity.webView, "http://app.example/");
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        assertEquals(View.GONE, overlay.getVisibility());
    }

    /**
     * The runtime permissions requested at start; granting all of them prevents the permission
     * dialog.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    @Test
    public void refusedPermissionLeadsToTheAppSettings() {
        MainActivity activity = Bridge.start();
        // Without grants, the start shows a dialog titled "权限设置" (permission settings).
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("权限设置", shadowOf(dialog).getTitle().toString());
        // Clears the activities started during launch, so the next one is whatever the button
        // opens.
        shadowOf(activity).clearNextStartedActivities();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Bridge.idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings screen is addressed by the app's own package.
        assertEquals("package:com.ixvavia.cf", settings.getDataString());

        ShadowAlertDialog.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // With every permission granted, a new start shows no dialog.
        Bridge.start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void notificationsOffOpensTheSettings() {
        Context app = RuntimeEnvironment.getApplication();
        // With notifications off, the start opens the general settings screen.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        MainActivity activity = Bridge.start();
        assertEquals("android.settings.SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
    }

    //starts the app with its update URL pointed at a local server answering versionData
    private static MainActivity startWithUpdate(MockWebServer server, MockResponse versionData) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        server.enqueue(versionData);
        ActivityController<MainActivity> controller = Bridge.build();
        // The field is set on the activity instance before setup, so the update check made at
        // start reaches the mock server.
        java.lang.reflect.Field url = MainActivity.class.getDeclaredField("UPDATE_DEFAULT_URL");
        url.setAccessible(true);
        url.set(controller.get(), server.url("/apkVersionData").toString());
        controller.setup();
        // Blocks until the request arrives, proving that the check was made.
        server.takeRequest();
        // Waits at most 200 × 50 ms, about 10 s, and uses the full time when no dialog comes.
        Bridge.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Shutting down after the request leaves the next start free to use a new server.
        server.shutdown();
        return controller.get();
    }

    @Test
    public void newerVersionIsPromptedAndOpensTheDownload() throws Exception {
        // VersionCode 4 is newer, so the prompt title names 1.0.4 and ModifyContent becomes the
        // message.
        MainActivity activity = startWithUpdate(new MockWebServer(), new MockResponse().setBody("{\"UpdateStatus\":1,"
                + "\"VersionCode\":4,\"VersionName\":\"1.0.4\",\"ModifyContent\":\"fixes\","
                + "\"DownloadUrl\":\"http://dl.example/cf.apk\"}"));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(prompt).getTitle().toString().contains("1.0.4"));
        assertEquals("fixes", shadowOf(prompt).getMessage().toString());
        // The positive button opens DownloadUrl with ACTION_VIEW.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Bridge.idle();
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://dl.example/cf.apk", download.getDataString());
    }

    @Test
    public void sameVersionOrFailingServerPromptsNothing() throws Exception {
        // VersionCode 3 counts as the same version and an HTTP 500 reply is a failure; neither
        // shows a prompt.
        startWithUpdate(new MockWebServer(), new MockResponse().setBody("{\"UpdateStatus\":1,\"VersionCode\":3}"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        startWithUpdate(new MockWebServer(), new MockResponse().setResponseCode(500).setBody("error"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
