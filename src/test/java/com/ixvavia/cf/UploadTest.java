/*
 * Tests the video upload. It covers picking a video, the compression hint, the multipart POST with
 * the bearer token, progress reaching 100 with the answer sent to the page, and toasts for a
 * server error or a failed connection.
 */
package com.ixvavia.cf;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    private final MainActivity activity = Bridge.start();
    /**
     * One server per test; it serves enqueued responses in order.
     */
    private final MockWebServer server = new MockWebServer();

    //页面传来 "url^token",从视频选择器选中一个视频
    private void pickVideo(String url) throws Exception {
        File video = new File(activity.getCacheDir(), "v.mp4");
        // A 100000-byte file, so the request body must be larger than this.
        Files.write(video.toPath(), new byte[100_000]);
        Bitmap frame = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // Bitrate and a frame are registered for the picked file and for the path under
        // cacheDir/movie that the test expects the compressed copy at.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_BITRATE, "800000");
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1, frame);
        ShadowMediaMetadataRetriever.addFrame(activity.getCacheDir() + "/movie/scale_video.mp4", 1, frame);
        // The message is the upload URL and the token joined by "^"; the video picker uses request
        // code 166.
        Bridge.callPicker(activity, "openMediaRecorder", url + "^tok");
        Bridge.pick(activity, 166, video.getPath());
    }

    @Test
    public void videoIsUploadedWithProgressAndAnswered() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"picUrl\":\"http://x/v.mp4\"}"));
        pickVideo(server.url("/upload").toString());
        ArrayList<View> hint = new ArrayList<>();
        // The dialog shows "正在压缩，请等待..." (compressing, please wait) while the video is compressed.
        ShadowDialog.getLatestDialog().getWindow().getDecorView()
                .findViewsWithText(hint, "正在压缩，请等待...", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, hint.size());
        // Waits until the answer has been loaded into the page.
        Bridge.waitFor(() -> Bridge.lastUrl(activity).startsWith("javascript:openMediaRecorder"));

        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        // The token from the message is sent as a bearer token.
        assertEquals("Bearer tok", request.getHeader("Authorization"));
        assertTrue(request.getHeader("Content-Type").startsWith("multipart/form-data"));
        // The multipart body is larger than the file alone.
        assertTrue(request.getBodySize() > 100_000);
        String url = Bridge.lastUrl(activity);
        // The answer is the server's picUrl, then "|", then a JPEG data URL of a frame.
        assertTrue(url, url.startsWith("javascript:openMediaRecorder('http://x/v.mp4|data:image/jpeg;base64,/9j/"));
        // The progress bar and its text both end at 100.
        assertEquals(100, activity.mUploadProgress.getProgress());
        assertEquals("100%", activity.mUploadProgressText.getText().toString());
        server.shutdown();
    }

    @Test
    public void uploadFailuresAreToasted() throws Exception {
        // A 500 reply is toasted as "上传失败：" (upload failed) followed by the response body.
        server.enqueue(new MockResponse().setResponseCode(500).setBody("boom"));
        pickVideo(server.url("/upload").toString());
        Bridge.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("上传失败：boom", ShadowToast.getTextOfLatestToast());

        // With the server shut down the connection fails, and the toast starts with "上传到服务器失败："
        // (upload to server failed).
        server.shutdown();
        pickVideo(server.url("/upload").toString());
        // The old toast stays the latest until the new one arrives, so the wait checks for the new
        // prefix.
        Bridge.waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("上传到服务器失败："));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("上传到服务器失败："));
    }
}
