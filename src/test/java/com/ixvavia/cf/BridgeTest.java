package com.ixvavia.cf;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.FrameLayout;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    private final MainActivity activity = Bridge.start();

    @Test
    public void galleryPictureAndCameraPhotoReachThePage() throws Exception {
        byte[] picture = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, '\n', 4};
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.jpg");
        Files.write(file.toPath(), picture);
        LocalMedia media = new LocalMedia();
        media.setPath(file.getPath());
        String expected = "('data:image/jpeg;base64," + Base64.encodeToString(picture, Base64.NO_WRAP) + "')";

        Object[][] jobs = {{"openCamera", 188}, {"openCameraFace", 909}};
        for (Object[] job : jobs) {
            Bridge.callPicker(activity, (String) job[0], "x");
            ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(job[1], picker.requestCode);
            shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                    PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media))));
            assertEquals("javascript:" + job[0] + expected, Bridge.lastUrl(activity));
        }
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void audioButtonDragsAndRecordsForThePage() throws Exception {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                Arrays.fill(buffer, offset, offset + size, (byte) 7);
                return size;
            }
        });
        ViewGroup content = activity.findViewById(android.R.id.content);
        Chronometer button = (Chronometer) content.getChildAt(content.getChildCount() - 1);
        assertEquals(View.GONE, button.getVisibility());
        Bridge.call(activity, "openAudioRecorder", "x");
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals("点击录音", button.getText().toString());
        Bridge.idle();

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) button.getLayoutParams();
        int left = params.leftMargin;
        touch(button, MotionEvent.ACTION_DOWN, 10, 10);
        touch(button, MotionEvent.ACTION_MOVE, 60, 90);
        touch(button, MotionEvent.ACTION_UP, 60, 90);
        assertEquals(left + 50, params.leftMargin);
        assertEquals("点击录音", button.getText().toString());

        touch(button, MotionEvent.ACTION_DOWN, 60, 90);
        touch(button, MotionEvent.ACTION_UP, 60, 90);
        Bridge.idle();
        assertEquals(R.drawable.shape_green, shadowOf(button.getBackground()).getCreatedFromResId());
        Thread.sleep(200);
        touch(button, MotionEvent.ACTION_DOWN, 60, 90);
        touch(button, MotionEvent.ACTION_UP, 60, 90);

        String url = Bridge.lastUrl(activity);
        String prefix = "javascript:openAudioRecorder('data:audio/x-wav;base64,";
        assertTrue(url, url.startsWith(prefix) && url.endsWith("')"));
        byte[] recorded = Base64.decode(url.substring(prefix.length(), url.length() - 2), Base64.NO_WRAP);
        assertTrue(recorded.length > 0);
        for (byte b : recorded) {
            assertEquals(7, b);
        }
        assertEquals(View.GONE, button.getVisibility());
        assertEquals("点击录音", button.getText().toString());
    }
}
