/*
 * Robolectric tests that drive MainActivity through its "AndroidWebView" JavaScript interface
 * using the Bridge helper. Each test calls a bridge method by name with the page's message,
 * answers any picker, scanner, recorder or location request with shadow data, and then reads the
 * last URL loaded into the WebView. Answers come back as javascript:method('payload'), so that URL
 * is what the tests check. The tests cover images, recorded audio, push tags and registration id,
 * version, location, escaping of scan results and the handling of empty messages.
 */
package com.ixvavia.cf;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.FrameLayout;

import com.huawei.hms.ml.scan.HmsScan;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own started activity and,
     * through Bridge, a fresh EventBus.
     */
    private final MainActivity activity = Bridge.start();

    @Test
    public void galleryPictureAndCameraPhotoReachThePage() throws Exception {
        // Arbitrary bytes: the page must receive exactly these bytes, Base64-encoded with NO_WRAP.
        byte[] picture = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, '\n', 4};
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.jpg");
        Files.write(file.toPath(), picture);
        // The argument part of the expected URL, a data URL in quotes; each bridge method name is
        // prefixed to it in the loop.
        String expected = "('data:image/jpeg;base64," + Base64.encodeToString(picture, Base64.NO_WRAP) + "')";

        // Each bridge method is paired with the request code its picker must start with; pick
        // asserts that code.
        Object[][] pickers = {{"openCamera", 188}, {"openCameraFace", 909}};
        for (Object[] picker : pickers) {
            // callPicker delays the call so that the second picker start is not ignored.
            Bridge.callPicker(activity, (String) picker[0], "x");
            Bridge.pick(activity, (Integer) picker[1], file.getPath());
            // Both entries answer with the same file, so only the method name differs between the
            // expected URLs.
            assertEquals("javascript:" + picker[0] + expected, Bridge.lastUrl(activity));
        }
    }

    /**
     * Builds a one-pointer event at view coordinates; dispatchTouchEvent passes it to the drag
     * listener set on the button.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void audioButtonDragsAndRecordsForThePage() throws Exception {
        // Every AudioRecord read fills the requested bytes with 7, so the test can check that each
        // sent byte came from the recorder.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                Arrays.fill(buffer, offset, offset + size, (byte) 7);
                return size;
            }
        });
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The record button is the last child of the content view, where the drag helper added it.
        Chronometer button = (Chronometer) content.getChildAt(content.getChildCount() - 1);
        assertEquals(View.GONE, button.getVisibility());
        Bridge.call(activity, "openAudioRecorder", "x");
        assertEquals(View.VISIBLE, button.getVisibility());
        // "点击录音" (tap to record) is the idle label.
        assertEquals("点击录音", button.getText().toString());
        // Runs posted main-thread work before the gestures begin.
        Bridge.idle();

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) button.getLayoutParams();
        int left = params.leftMargin;
        // This drag moves the view 50 px right and 80 px down, well past the slop, so it is not a
        // click. The left margin grows by exactly 50, with no edge snap, and the label stays
        // unchanged.
        touch(button, MotionEvent.ACTION_DOWN, 10, 10);
        touch(button, MotionEvent.ACTION_MOVE, 60, 90);
        touch(button, MotionEvent.ACTION_UP, 60, 90);
        assertEquals(left + 50, params.leftMargin);
        assertEquals("点击录音", button.getText().toString());

        // A press without movement is a click: this first one starts recording, which is shown by
        // the shape_green background.
        touch(button, MotionEvent.ACTION_DOWN, 60, 90);
        touch(button, MotionEvent.ACTION_UP, 60, 90);
        Bridge.idle();
        assertEquals(R.drawable.shape_green, shadowOf(button.getBackground()).getCreatedFromResId());
        // Lets the recording run before the second click stops it.
        Thread.sleep(200);
        touch(button, MotionEvent.ACTION_DOWN, 60, 90);
        // The second click stops recording and sends the audio to the page.
        touch(button, MotionEvent.ACTION_UP, 60, 90);

        String url = Bridge.lastUrl(activity);
        String prefix = "javascript:openAudioRecorder('data:audio/x-wav;base64,";
        assertTrue(url, url.startsWith(prefix) && url.endsWith("')"));
        // Drops the prefix and the closing two characters, a quote and a parenthesis, before
        // decoding.
        byte[] recorded = Base64.decode(url.substring(prefix.length(), url.length() - 2), Base64.NO_WRAP);
        assertTrue(recorded.length > 0);
        for (byte b : recorded) {
            assertEquals(7, b);
        }
        // After sending, the button is hidden again and its label reset.
        assertEquals(View.GONE, button.getVisibility());
        assertEquals("点击录音", button.getText().toString());
    }

    @Test
    public void pushTagsAndRegistrationId() throws Exception {
        // "tagA" is stored in the "jpush" preferences both as the alias and as the only tag.
        Bridge.call(activity, "setJpushTags", "tagA");
        SharedPreferences push = activity.getSharedPreferences("jpush", Context.MODE_PRIVATE);
        assertEquals("tagA", push.getString("alias", null));
        assertEquals(Collections.singleton("tagA"), push.getStringSet("tags", null));

        // The registration id is read from the same preferences; it must be non-empty and is
        // returned to the page in quotes.
        Bridge.call(activity, "getRegistrationID", "x");
        String id = push.getString("registration_id", "");
        assertFalse(id.isEmpty());
        assertEquals("javascript:getRegistrationID('" + id + "')", Bridge.lastUrl(activity));
    }

    @Test
    public void checkAppAnswersTheVersion() throws Exception {
        Bridge.call(activity, "checkApp", "x");
        // The page receives the app's version name.
        assertEquals("javascript:checkApp('1.0.3')", Bridge.lastUrl(activity));
    }

    /**
     * Latitude is fixed at 30, so only the longitude tells the two fixes apart; a smaller accuracy
     * value is the better fix.
     */
    private static Location location(String provider, double longitude, float accuracy) {
        Location location = new Location(provider);
        location.setLongitude(longitude);
        location.setLatitude(30);
        location.setAccuracy(accuracy);
        return location;
    }

    @Test
    public void locationAsksForGpsOrSendsTheMostAccurate() throws Exception {
        ShadowLocationManager locations = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
        // With GPS off, the page receives "请打开gps" (please turn on GPS) and the location settings
        // screen opens.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Bridge.call(activity, "getLocation", "x");
        assertEquals("javascript:getLocation('请打开gps')", Bridge.lastUrl(activity));
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // The GPS fix has accuracy 50 at 120.5 and the network fix has accuracy 5 at 121.5. The
        // smaller value wins, so 121.5 and 30.0 appear in the URL and 120.5 does not.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, location(LocationManager.GPS_PROVIDER, 120.5, 50));
        locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location(LocationManager.NETWORK_PROVIDER, 121.5, 5));
        Bridge.call(activity, "getLocation", "x");
        String url = Bridge.lastUrl(activity);
        assertTrue(url, url.contains("121.5") && url.contains("30.0") && !url.contains("120.5"));
    }

    @Test
    public void scanResultReachesThePageEscaped() throws Exception {
        Bridge.call(activity, "openScan", "x");
        ShadowActivity.IntentForResult scanner = shadowOf(activity).getNextStartedActivityForResult();
        // The scanner is started with request code 0.
        assertEquals(0, scanner.requestCode);
        // The scanned text holds a single quote, which must come back escaped with a backslash so
        // that it cannot end the JavaScript string.
        shadowOf(activity).receiveResult(scanner.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", new HmsScan("a'b")));
        assertEquals("javascript:openScan('a\\'b')", Bridge.lastUrl(activity));
    }

    @Test
    public void emptyMessagesAreToasted() throws Exception {
        // Each of these methods, given an empty message, must toast "未收到消息" (no message received).
        String[] methods = {"openMediaRecorder", "checkApp", "setJpushTags", "getRegistrationID", "getLocation",
                "openScan", "closeApp"};
        for (String method : methods) {
            ShadowToast.reset();
            Bridge.call(activity, method, "");
            // The method name serves as the assertion message, so a failure names the entry.
            assertEquals(method, "未收到消息", ShadowToast.getTextOfLatestToast());
        }
        // The start page is still the last URL, so none of the calls loaded anything.
        assertEquals("http://app.example/", Bridge.lastUrl(activity));
    }
}
