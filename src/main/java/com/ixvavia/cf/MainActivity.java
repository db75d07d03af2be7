/*
 * Hosts a single page in a WebView and links it to native features on the device. The page calls
 * the AndroidWebView interface to ask for a photo, a video, an audio clip, a scan, a location,
 * push tags or an exit. The activity starts the matching picker, scanner or recorder, and the
 * result comes back through onActivityResult or a callback. sendInfoToJs then hands it to a page
 * function of the same name. For a video, the file is compressed to half its bitrate on a worker
 * thread, uploaded as multipart with a progress dialog, and the returned picUrl is sent back with
 * a thumbnail. App-state events from EventBus time each stay in the background, while the page has
 * set a token and no native picker is open, and report the time to the page.
 */
package com.ixvavia.cf;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Chronometer;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.widget.ContentLoadingProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.jpush.android.api.JPushInterface;

import com.czt.mp3recorder.MP3Recorder;
import com.google.gson.Gson;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;
import com.hw.videoprocessor.VideoProcessor;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.ixvavia.cf.base.BaseSupportActivity;
import com.ixvavia.cf.bean.CfBean;
import com.ixvavia.cf.event.StateEvent;
import com.ixvavia.cf.utils.Base64Util;
import com.ixvavia.cf.utils.LogUtils;
import com.ixvavia.cf.utils.NotificationsUtils;
import com.ixvavia.cf.utils.PermissionUtil;
import com.ixvavia.cf.view.GlideEngine;
import com.ixvavia.cf.view.SimpleWebView;
import com.ixvavia.cf.view.SonnyJackDragView;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.xuexiang.xupdate.XUpdate;
import com.xuexiang.xupdate.entity.PromptEntity;
import com.zyao89.view.zloading.ZLoadingDialog;
import com.zyao89.view.zloading.Z_TYPE;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import me.jessyan.progressmanager.ProgressListener;
import me.jessyan.progressmanager.ProgressManager;
import me.jessyan.progressmanager.body.ProgressInfo;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class MainActivity extends BaseSupportActivity {
    /**
     * Each FLAG_ value selects, in sendInfoToJs, which page function receives a message; the
     * values are only compared for equality there.
     */
    private final int FLAG_notifykaoshi = 1;
    private final int FLAG_openCamera = 2;
    private final int FLAG_openCameraFace = 3;
    private final int FLAG_openAudioRecorder = 4;
    private final int FLAG_openMediaRecorder = 5;
    private final int FLAG_jpushMessg = 6;
    private final int FLAG_scan = 7;
    private final int FLAG_close = 8;
    private final int FLAG_checkApp = 99;
    private final int FLAG_location = 9;
    private final int FLAG_RegistrationID = 10;

    @BindView(R.id.webView)
    SimpleWebView webView;
    /**
     * Holds the last location text built by updateShow, kept after the reply is sent.
     */
    private String locationstr;
    /**
     * Set from EventBus phone-state events and sent to the page as the decibel field of each
     * background report.
     */
    private String numberPhone;
    private CfBean testBean;
    /**
     * Request codes that route file-chooser results in onActivityResult back to the matching
     * WebView callback style.
     */
    public static final int FILECHOOSER_RESULTCODE = 5173;
    public static final int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 5174;
    /**
     * Pending single-file callback from the older WebView chooser; onActivityResult answers it
     * once and then clears it.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mUploadMessage5;
    @BindView(R.id.progressBar)
    ContentLoadingProgressBar progressBar;
    /**
     * Floating recorder button built in initDragView; it also shows the elapsed recording time.
     */
    private Chronometer chronometer;

    //zLoadingDialog
    private ZLoadingDialog zLoadingDialog;

    //dragView
    private static int delay = 1000;  //1s
    /**
     * Static tick counter: the timer task adds one per second while the app is in the background,
     * and setInfo turns it into milliseconds.
     */
    private static int count = 0;
    private int mScreenWidth = 0;       // 屏幕宽
    private int mScreenHeight = 0;      // 屏幕高
    /**
     * True while the MP3 recorder is running; each click on the chronometer flips it between start
     * and stop.
     */
    boolean isStart;
    /**
     * Set to false while a native camera or picker covers the page, so leaving the app for it does
     * not start background timing; getAvatarByIntent sets it back.
     */
    private boolean isCanStartTime = true;

    private Timer mTimer = null;
    private TimerTask mTimerTask = null;
    /**
     * Set by the page through notifykaoshi or openMediaRecorder; used as the Bearer credential for
     * uploads and split on commas by setInfo.
     */
    private String token = "";
    private LocationManager lm;
    /**
     * Request code passed to the scanner and checked in onActivityResult.
     */
    private int REQUEST_CODE_SCAN = 0;
    private String REQUEST_SCAN_VALUE = "";

    /**
     * Path of the compressed video chosen by executeScaleVideo and read again by its worker
     * thread.
     */
    private String filePath;
    Handler mHandler;
    /**
     * Built in onCreate; uploadStart uses it for every upload request.
     */
    private OkHttpClient mOkHttpClient;

    /**
     * Starts this activity from any context with a plain explicit intent.
     */
    public static void openAct(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
    }

    private RelativeLayout loadingView;
    /**
     * Thumbnail frame of the current video, read by onResponseSuccess when the upload returns.
     */
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Binding must happen before initWebView, because webView and progressBar stay null until
        // ButterKnife fills them.
        ButterKnife.bind(this);
        // Pairs with the unregister in onDestroy. The client built next is wrapped by
        // ProgressManager so upload bodies report progress to listeners registered by URL, and its
        // 60-minute timeouts leave room for large videos.
        EventBus.getDefault().register(this);
        //文件上传获取条件配置
        mOkHttpClient = ProgressManager.getInstance().with(new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.MINUTES).readTimeout(60, TimeUnit.MINUTES).writeTimeout(60, TimeUnit.MINUTES))
                .build();

        // A Handler made with no arguments on the main thread posts its runnables back to the UI
        // thread, which the network callbacks rely on.
        mHandler = new Handler();
        zLoadingDialog = new ZLoadingDialog(mActivity);
        // Made here so later uploads reuse one dialog; its progress views exist only after the
        // dialog is first shown.
        mProgressBarDialog = new ProgressBarDialog(mActivity);
        mProgressBarDialog.setCancelable(false);
        mProgressBarDialog.setCanceledOnTouchOutside(false);
        loadingView = findViewById(R.id.sccool);
        //rxpermission
        getRxPermissions();
        //录音控件初始化
        initDragView();
        //webSetting
        initWebView();

        //jpush
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        // When notifications are off, the user is sent to the system settings screen, with no
        // result checked afterwards.
        if (!NotificationsUtils.isNotificationEnabled(this)) {
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            startActivity(intent);
        }

        //升级自己的apk
        PromptEntity promptEntity = new PromptEntity();
        promptEntity.setThemeColor(R.color.picture_color_blue);
        promptEntity.setButtonTextColor(R.color.picture_color_blue);
        // UPDATE_DEFAULT_URL is an instance field with an initializer, so it is already set when
        // onCreate runs.
        XUpdate.newBuild(mActivity)
                .promptStyle(promptEntity)
                .updateUrl(UPDATE_DEFAULT_URL)
                .update();

    }

    /**
     * Runs on the WebView's thread through post and builds a javascript: URL that calls the named
     * page function with the message inside single quotes. Callers escape outside text first with
     * escapeJs; an unknown flag does nothing.
     */
    public void sendInfoToJs(int flag, String message) {
        webView.post(() -> {
            if (flag == FLAG_notifykaoshi) {
                webView.loadUrl("javascript:notifykaoshi('" + message + "')");
            } else if (flag == FLAG_openCamera) {
                webView.loadUrl("javascript:openCamera('" + message + "')");
            } else if (flag == FLAG_openCameraFace) {
                webView.loadUrl("javascript:openCameraFace('" + message + "')");
            } else if (flag == FLAG_openAudioRecorder) {
                webView.loadUrl("javascript:openAudioRecorder('" + message + "')");
            } else if (flag == FLAG_openMediaRecorder) {
                webView.loadUrl("javascript:openMediaRecorder('" + message + "')");
            } else if (flag == FLAG_checkApp) {
                webView.loadUrl("javascript:checkApp('" + message + "')");
            } else if (flag == FLAG_jpushMessg) {
                webView.loadUrl("javascript:setJpushTags('" + message + "')");
            } else if (flag == FLAG_scan) {
                webView.loadUrl("javascript:openScan('" + message + "')");
            } else if (flag == FLAG_close) {
                webView.loadUrl("javascript:closeApp('" + message + "')");
            } else if (flag == FLAG_location) {
                webView.loadUrl("javascript:getLocation('" + message + "')");
            } else if (flag == FLAG_RegistrationID) {
                webView.loadUrl("javascript:getRegistrationID('" + message + "')");
            }
        });
    }

    //转义外部内容,使其能安全地放进 javascript 单引号字符串中
    private static String escapeJs(String value) {
        // Backslashes are doubled first, so the backslashes added by the later replacements are
        // not doubled again. Percent becomes \x25 so it is not read as a URL escape inside the
        // javascript: URL; for example, it's 50% becomes it\'s 50\x25.
        return value.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace("%", "\\x25");
    }

    /**
     * Newest upload seen by the progress listener; later uploads replace it, so only the latest
     * request drives the bar.
     */
    private ProgressInfo mLastUploadingInfo;

    private ProgressListener getUploadListener() {
        return new ProgressListener() {
            @Override
            public void onProgress(ProgressInfo progressInfo) {
                //以 id 区分不同的上传请求,只跟踪最新的一次
                if (mLastUploadingInfo == null) {
                    mLastUploadingInfo = progressInfo;
                }
                // Example: if id 7 is being tracked, events for id 5 are dropped, and an event for
                // id 9 replaces the tracked upload.
                if (progressInfo.getId() < mLastUploadingInfo.getId()) {
                    //如果id小于最后一次的id,说明这是旧的上传,丢弃其进度
                    return;
                } else if (progressInfo.getId() > mLastUploadingInfo.getId()) {
                    mLastUploadingInfo = progressInfo;
                }
                int progress = mLastUploadingInfo.getPercent();
                // These views are assigned in ProgressBarDialog.onCreate, which runs on the
                // dialog's first show; uploadStart asks for that show before it builds the
                // request.
                mUploadProgress.setProgress(progress);
                mUploadProgressText.setText(progress + "%");
                mLastUploadingInfo.isFinish();
            }

            @Override
            public void onError(long id, Exception e) {
                // Posted through mHandler so the dialog is dismissed on the UI thread, whatever
                // thread reports the error.
                mHandler.post(() -> dismiss());

            }
        };
    }

    /**
     * Closes the upload dialog; it is reached from success, failure and error paths alike.
     */
    public void dismiss() {
        if (mProgressBarDialog != null) {
            mProgressBarDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Maps the picker request codes to the page function that should get the result; 166 is
        // the code selectVideo uses.
        switch (requestCode) {
            case PictureConfig.CHOOSE_REQUEST:
                getAvatarByIntent(FLAG_openCamera, data);
                break;
            case PictureConfig.REQUEST_CAMERA:
                getAvatarByIntent(FLAG_openCameraFace, data);
                break;
            case 166:
                getAvatarByIntent(FLAG_openMediaRecorder, data);
                break;
        }


        // The old-style callback gets the chosen Uri, or null when the user cancelled or no data
        // came back; it is then cleared so it is not answered twice.
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage) return;
            Uri result = null;
            if (null != data && resultCode == RESULT_OK) {
                result = data.getData();
            }
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        } else if (requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5) {
            // parseResult turns the result code and intent into the Uri array the newer callback
            // expects, or null on cancel.
            if (null == mUploadMessage5) return;
            mUploadMessage5.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            mUploadMessage5 = null;
        }

        // Only a successful scan with data is handled; an empty decoded value sends nothing, and
        // the text is escaped before it reaches the page.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == REQUEST_CODE_SCAN) {
                Object obj = data.getParcelableExtra(ScanUtil.RESULT);
                if (obj instanceof HmsScan) {
                    if (!TextUtils.isEmpty(((HmsScan) obj).getOriginalValue())) {
                        sendInfoToJs(FLAG_scan, escapeJs(((HmsScan) obj).getOriginalValue()));
                    }
                    return;
                }
            }
        }
    }

    /**
     * 处理拍照、从相册选择图片和选择视频的结果
     */
    private void getAvatarByIntent(int flag, Intent data) {
        // Reset before the empty check, so even a result with no media turns background timing
        // back on.
        isCanStartTime = true;
        List<LocalMedia> localMedia = PictureSelector.obtainMultipleResult(data);
        if (localMedia == null || localMedia.isEmpty()) {
            return;
        }
        // Only the first selected item is used; the pickers are set up for single selection.
        LocalMedia media = localMedia.get(0);
        // 图片地址
        // 若原图没压缩，返回原图地址,否则返回压缩后的图片地址
        String avatarImagePath = null;
        if (media != null) {
            // Chooses the image path: cropped but not compressed gives the crop path, not
            // compressed gives the original path, and anything compressed gives the compressed
            // path.
            if (media.isCut() && !media.isCompressed()) {
                // 裁剪过
                avatarImagePath = media.getCutPath();
            } else if (!media.isCompressed() && (!media.isCut() || !media.isCompressed())) {
                avatarImagePath = media.getPath();
            } else {
                // 压缩过,或者裁剪同时压缩过,以最终压缩过图片为准
                avatarImagePath = media.getCompressPath();
            }
        }
        // Videos take the compress-and-upload route instead of being inlined as base64.
        if (flag == FLAG_openMediaRecorder) {
            String videoPath;
            // The Android Q copy path is preferred when present; otherwise the original path is
            // used.
            if (TextUtils.isEmpty(media.getAndroidQToPath())) {
                videoPath = media.getPath();
            } else {
                videoPath = media.getAndroidQToPath();
            }
            if (TextUtils.isEmpty(videoPath)) {
                showToastMsgShort("没有相册路径");
                return;
            }
            File file = new File(videoPath);
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            mmr.setDataSource(file.getAbsolutePath());
            // Takes a first thumbnail from the original file before compression starts.
            bitmap = mmr.getFrameAtTime();
            try {
                mmr.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
            executeScaleVideo(videoPath);
        } else {
            // The image file is base64-encoded and sent to the page as a JPEG data URL.
            avatarImagePath = Base64Util.imageToBase64(avatarImagePath);
            sendInfoToJs(flag, "data:image/jpeg;base64," + avatarImagePath);
        }
    }

    /**
     * Upload target, replaced by the first part of the text the page passes to openMediaRecorder.
     */
    private String mUploadUrl = "http://app.example/";

    /**
     * Shows a loading dialog, picks an unused output name in the cache movie folder, and then
     * compresses on a new thread so the UI thread is not blocked.
     */
    private void executeScaleVideo(String uri) {
        final File moviesDir = getTempMovieDir();
        runOnUiThread(() -> showLoadDialog("正在压缩，请等待..."));
        final String filePrefix = "scale_video";
        final String fileExtn = ".mp4";
        File dest = new File(moviesDir, filePrefix + fileExtn);
        int fileNo = 0;
        // Example: if scale_video.mp4 and scale_video1.mp4 already exist, the output becomes
        // scale_video2.mp4.
        while (dest.exists()) {
            fileNo++;
            dest = new File(moviesDir, filePrefix + fileNo + fileExtn);
        }
        filePath = dest.getAbsolutePath();
        new Thread(() -> {
            boolean success = true;
            try {
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                mmr.setDataSource(uri);
                // The source bitrate read from the file is halved for the output; a 4,000,000
                // bit/s source is encoded at 2,000,000. A missing bitrate makes parseInt throw,
                // which leads to the failure branch.
                int bitrate = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
                mmr.release();
                VideoProcessor.processor(getApplicationContext())
                        .input(uri)
                        .output(filePath)
                        .bitrate(bitrate / 2)
                        .process();
            } catch (Exception e) {
                // On failure the dialog is closed and an error toast is shown, and no upload
                // follows.
                success = false;
                e.printStackTrace();
                if (zLoadingDialog != null) {
                    zLoadingDialog.dismiss();
                }
                postError();
            }
            if (zLoadingDialog != null) {
                zLoadingDialog.dismiss();
            }
            // The thumbnail is taken again from the compressed output, replacing the one from the
            // original, and only then does the upload start.
            if (success) {
                File file = new File(filePath);
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                mmr.setDataSource(file.getAbsolutePath());
                bitmap = mmr.getFrameAtTime();
                try {
                    mmr.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                uploadStart(file);
            }
        }).start();
    }

    private ProgressBarDialog mProgressBarDialog;
    ProgressBar mUploadProgress;
    TextView mUploadProgressText;

    /**
     * Shows the progress dialog, registers a progress listener for mUploadUrl, and sends the file
     * from a new thread.
     */
    private void uploadStart(File file) {
        runOnUiThread(() -> showUpLoadDialog());

        // Registered before the request is sent, so progress for this URL reaches the dialog from
        // the first byte.
        ProgressManager.getInstance()
                .addRequestListener(mUploadUrl, getUploadListener());
        new Thread(() -> {
            // One multipart form part named file carries the video; the token set by the page goes
            // in the Bearer header.
            Request request = new Request.Builder()
                    .addHeader("Authorization", "Bearer " + token)
                    .url(mUploadUrl)
                    .post(
                            new MultipartBody.Builder().setType(MultipartBody.FORM)
                                    .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("multipart/form-data"), file)).build()
                    ).build();
            Call call = mOkHttpClient.newCall(request);
            // enqueue runs the call on OkHttp's own threads, so both callbacks arrive off the UI
            // thread.
            call.enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) {
                    onResponseSuccess(response);
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    // Posted to the main handler because the toast and the dialog must be touched
                    // on the UI thread.
                    mHandler.post(() -> {
                        showToastMsgLong("上传到服务器失败：" + e.getMessage());
                        dismiss();
                    });
                }
            });
        }).start();
    }

    /**
     * Runs on the OkHttp callback thread. It reads the body once, and any parse or read error
     * lands in the catch, which still closes the dialog.
     */
    final void onResponseSuccess(Response response) {
        try {
            if (response.isSuccessful()) {
                // The JSON reply must hold a picUrl string; it is escaped because it goes inside
                // the page call.
                String result = escapeJs(new JSONObject(response.body().string()).getString("picUrl"));
                String bitStr = Base64Util.bitmapToBase64(bitmap);
                // Message format is picUrl, a vertical bar, then the JPEG data URL of the
                // thumbnail, for example x.mp4|data:image/jpeg;base64,....
                String str = result + "|" + "data:image/jpeg;base64," + bitStr;
                sendInfoToJs(FLAG_openMediaRecorder, str);
            } else {
                // A reply that is not 2xx shows its body as the failure text.
                showToastMsgLong("上传失败：" + response.body().string());
            }
            mHandler.post(() -> dismiss());
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.post(() -> dismiss());
        }
    }


    /**
     * Builds the floating recorder button, places it near the centre of the screen, and wires its
     * click to start or stop MP3 recording.
     */
    private void initDragView() {

        chronometer = new Chronometer(this);
        chronometer.setTextColor(Color.BLACK);
        chronometer.setGravity(Gravity.CENTER);
        //添加字体大小的属性
        chronometer.setTextSize(10f);

        //获取手机屏幕的宽和高
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Screen size in pixels places the button; on a 1080-wide screen its default left edge is
        // 1080/2 - 100 = 440.
        if (windowManager != null) {
            DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
            mScreenWidth = displayMetrics.widthPixels;
            mScreenHeight = displayMetrics.heightPixels;
        }

        // Starts hidden with the idle label; openAudioRecorder from the page makes it visible.
        runOnUiThread(() -> {
            chronometer.setVisibility(View.GONE);
            chronometer.setText("点击录音");
            chronometer.setBackground(getResources().getDrawable(R.drawable.shape_red));
        });

        // 初始化拖动
        new SonnyJackDragView.Builder()
                .setActivity(this)
                .setDefaultLeft(mScreenWidth / 2 - 100)
                .setDefaultTop(mScreenHeight / 2)
                .setNeedNearEdge(false)
                .setView(chronometer)
                .build();

        // Each recording writes the same file in external storage, so a new recording replaces the
        // last one.
        File file = new File(Environment.getExternalStorageDirectory(), "recorderName.mp3");
        MP3Recorder mRecorder = new MP3Recorder(file);
        chronometer.setOnClickListener(v -> {
            if (!isStart) {
                try {
                    mRecorder.start();
                    //开始录音
                    isStart = true;
                    //设置基准时间
                    chronometer.setBase(SystemClock.elapsedRealtime());
                    //设置chronometer格式
                    long time = SystemClock.elapsedRealtime() - chronometer.getBase();
                    // Right after setBase the elapsed time is about 0 ms, so h is 0 and the label
                    // prefix becomes 00:.
                    int h = (int) (time / 1000 / 60);
                    chronometer.start();
                    runOnUiThread(() -> {
                        chronometer.setFormat("0" + h + ":%s\n点击保存");
                        chronometer.setBackground(getResources().getDrawable(R.drawable.shape_green));
                    });

                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                //停止录音
                mRecorder.stop();
                //标志设置为：未开始录音状态
                isStart = false;
                // Stopping also resets the base, so the next recording counts from zero.
                chronometer.stop();
                chronometer.setBase(SystemClock.elapsedRealtime());
                // The recorded file is base64-encoded and sent to the page; the button then resets
                // and hides itself.
                String info = Base64Util.imageToBase64(file.getPath());
                sendInfoToJs(FLAG_openAudioRecorder, "data:audio/x-wav;base64," + info);
                runOnUiThread(() -> {
                    chronometer.setText("点击录音");
                    chronometer.setBackground(getResources().getDrawable(R.drawable.shape_red));
                    chronometer.setVisibility(View.GONE);
                });
            }
        });

    }


    /**
     * Start page; its host decides which pages count as own pages.
     */
    private static final String HOME_URL = "http://app.example/";

    //只有本站页面能留在带 AndroidWebView 接口的 WebView 里并使用摄像头和麦克风
    private static boolean isOwnPage(Uri uri) {
        // Compares hosts only. A URI without a host yields null, and equals on null is false, so
        // such a URI is not treated as an own page.
        return Uri.parse(HOME_URL).getHost().equals(uri.getHost());
    }

    /**
     * Loads the start page, exposes JsInterface to it, and installs the clients that route links,
     * downloads, permissions, pop-ups and file choosers.
     */
    private void initWebView() {
        webView.loadUrl(HOME_URL);
        progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.shape_progressbar_color));
        // The page reaches every JsInterface method through the global object named
        // AndroidWebView.
        webView.addJavascriptInterface(new JsInterface(), "AndroidWebView");
        // Downloads are not handled in the app; the URL is handed to whatever app opens it with
        // ACTION_VIEW.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                LogUtils.d("webView url:" + url);
                i.setData(Uri.parse(url));
                MainActivity.this.startActivity(i);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Own-host links load in this WebView; any other link goes to an outside app.
                // Returning true stops the WebView from loading it a second time.
                if (isOwnPage(Uri.parse(url))) {
                    webView.loadUrl(url);
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
                // The progress bar and loading cover show from the start of each page load until
                // onPageFinished hides them.
                progressBar.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                loadingView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int i) {
                super.onProgressChanged(webView, i);
                progressBar.setProgress(i);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public void onPermissionRequest(PermissionRequest request) {
                // Camera or microphone requests are granted in full only for the own host and
                // denied for other origins.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (isOwnPage(request.getOrigin())) {
                        request.grant(request.getResources());
                    } else {
                        request.deny();
                    }
                }
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Confirming at once and returning true closes alerts with no dialog shown, so the
                // page script continues straight away.
                result.confirm();
                return true;
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // The new window is a bare child WebView placed inside the current one and handed
                // back through the transport message.
                WebView newWebView = new WebView(view.getContext());
                view.addView(newWebView);
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();

                // Any navigation in the pop-up window is sent to an outside app rather than loaded
                // inside it.
                newWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                        return true;
                    }
                });
                return true;
            }

            // 旧版 WebView 的文件选择回调
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                // These overloads are not overrides; older WebViews call them by name, and they
                // chain with default arguments down to the three-argument form.
                openFileChooser(uploadMsg, "*/*");
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                openFileChooser(uploadMsg, acceptType, null);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                // The accept type and capture hint are ignored: the chooser always asks for any
                // openable file.
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                MainActivity.this.startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
            }

            @Override
            public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback,
                                             WebChromeClient.FileChooserParams fileChooserParams) {
                // An earlier pending callback is answered with null before being replaced, so that
                // request does not stay open.
                if (mUploadMessage5 != null) {
                    mUploadMessage5.onReceiveValue(null);
                    mUploadMessage5 = null;
                }
                mUploadMessage5 = filePathCallback;
                Intent intent = fileChooserParams.createIntent();
                try {
                    intent.setType("*/*");
                    MainActivity.this.startActivityForResult(intent, FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
                    return true;
                } catch (ActivityNotFoundException a) {
                    // Returning false with the callback cleared tells the WebView that no chooser
                    // opened.
                    mUploadMessage5 = null;
                    return false;
                }
            }
        });
    }

    /**
     * Methods here are called from page script on a WebView background thread, which is why UI
     * work inside them goes through runOnUiThread or sendInfoToJs.
     */
    private class JsInterface {
        @JavascriptInterface
        public void notifykaoshi(String name) {
            // An empty value leaves the current token unchanged.
            if (!TextUtils.isEmpty(name)) {
                token = name;
            }
        }

        @JavascriptInterface
        public void openCamera(String name) {
            selectPicture();
        }

        @JavascriptInterface
        public void openCameraFace(String name) {
            takePhoto();
        }

        @JavascriptInterface
        public void openAudioRecorder(String name) {
            // Only shows the recorder button; recording starts when the user taps it.
            runOnUiThread(() -> chronometer.setVisibility(View.VISIBLE));
        }

        @JavascriptInterface
        public void openMediaRecorder(String name) {
            if (TextUtils.isEmpty(name)) {
                showToastMsgLong("未收到消息");
            } else {
                // Expects url^token; for example, u^t sets mUploadUrl to u and token to t. A value
                // without a caret makes the second index throw.
                mUploadUrl = name.split("\\^")[0];
                token = name.split("\\^")[1];
                selectVideo();
            }
        }

        @JavascriptInterface
        public void checkApp(String name) {
            if (TextUtils.isEmpty(name)) {
                showToastMsgLong("未收到消息");
            } else {
                // Replies with a fixed version string.
                sendInfoToJs(FLAG_checkApp, "1.0.3");
            }
        }

        @JavascriptInterface
        public void setJpushTags(String name) {
            if (TextUtils.isEmpty(name)) {
                showToastMsgLong("未收到消息");
            } else {
                // Mode 1 sets the push alias and a one-tag set, both taken from the same value.
                setBasicSetup(1, name);
            }
        }

        @JavascriptInterface
        public void getRegistrationID(String name) {
            if (TextUtils.isEmpty(name)) {
                showToastMsgLong("未收到消息");
            } else {
                // Returns the push registration ID, which may be empty before registration
                // finishes.
                sendInfoToJs(FLAG_RegistrationID, RegistrationID());
            }
        }

        @JavascriptInterface
        public void getLocation(String name) {
            if (TextUtils.isEmpty(name)) {
                showToastMsgLong("未收到消息");
            } else {
                // If GPS is off, the page gets a text message and the location settings screen
                // opens; the location is not sent after returning from settings.
                lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                if (!isGpsAble(lm)) {
                    sendInfoToJs(FLAG_location, "请打开gps");
                    openGps();
                } else {
                    // GPS is on, so the reply is built from the last known location.
                    updateShow(MainActivity.this);
                }

            }
        }

        @JavascriptInterface
        public void openScan(String name) {
            if (TextUtils.isEmpty(name)) {
                showToastMsgLong("未收到消息");
            } else {
                // Opens the scanner with REQUEST_CODE_SCAN, so its result arrives in
                // onActivityResult.
                ScanUtil.startScan(MainActivity.this, REQUEST_CODE_SCAN, new HmsScanAnalyzerOptions.Creator().setHmsScanTypes(0).create());
            }
        }

        @JavascriptInterface
        public void closeApp(String name) {
            if (TextUtils.isEmpty(name)) {
                showToastMsgLong("未收到消息");
            } else {
                // Ends the whole process immediately, without finishing the activity first.
                System.exit(0);
            }
        }

    }

    private void takePhoto() {
        // Clears isCanStartTime before the camera covers the page; the photo returns through
        // onActivityResult under REQUEST_CAMERA.
        isCanStartTime = false;

        PictureSelector.create(MainActivity.this)
                .openCamera(PictureMimeType.ofImage())//只拍摄图片
                .loadImageEngine(GlideEngine.createGlideEngine())
                .isSingleDirectReturn(true)
                .previewImage(true)
                .enableCrop(false)// 是否裁剪 true or false
                .compress(true)// 是否压缩 true or false
                .compressQuality(80)// 图片压缩后输出质量 0~ 100
                .synOrAsy(true)//开启同步or异步操作
                .freeStyleCropEnabled(true)// 裁剪框是否可拖拽 true or false
                .showCropFrame(true)// 是否显示裁剪矩形边框 true or false
                .cutOutQuality(90)// 裁剪输出质量
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .forResult(PictureConfig.REQUEST_CAMERA);
    }

    private void selectVideo() {
        // Single-video gallery picker; 60 * 60 allows recordings of up to 3600 seconds, and the
        // result comes back under request code 166.
        isCanStartTime = false;

        PictureSelector.create(MainActivity.this)
                .openGallery(PictureMimeType.ofVideo())//只选择视频
                .loadImageEngine(GlideEngine.createGlideEngine())
                .maxVideoSelectNum(1)
                .minVideoSelectNum(1)
                .recordVideoSecond(60 * 60)
                .imageSpanCount(4)// 每行显示个数
                .isReturnEmpty(false)// 未选择数据时点击按钮是否可以返回
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .isSingleDirectReturn(true)// 单选模式下是否直接返回
                .isZoomAnim(false)
                .previewVideo(true)// 是否可预览视频 true or false
                .compress(true)// 是否压缩 true or false
                .synOrAsy(true)//同步true或异步false 压缩
                .videoQuality(0)// 视频录制质量 0 or 1 int
                .queryMaxFileSize(500f)// 只查多少M以内的视频
                .forResult(166);
    }

    private void selectPicture() {
        // Single-image gallery picker; the result comes back under CHOOSE_REQUEST.
        isCanStartTime = false;

        PictureSelector.create(MainActivity.this)
                .openGallery(PictureMimeType.ofImage())//只选择图片
                .loadImageEngine(GlideEngine.createGlideEngine())
                .maxSelectNum(1)
                .minSelectNum(1)
                .imageSpanCount(4)// 每行显示个数
                .isReturnEmpty(false)// 未选择数据时点击按钮是否可以返回
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .isSingleDirectReturn(true)// 单选模式下是否直接返回
                .previewImage(true)// 是否可预览图片 true or false
                .isZoomAnim(false)
                .enableCrop(false)// 是否裁剪 true or false
                .compress(true)// 是否压缩 true or false
                .compressQuality(80)// 图片压缩后输出质量 0~ 100
                .synOrAsy(true)//开启同步or异步操作
                .freeStyleCropEnabled(true)// 裁剪框是否可拖拽 true or false
                .showCropFrame(true)// 是否显示裁剪矩形边框 true or false
                .cutOutQuality(90)// 裁剪输出质量
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    @SuppressLint("CheckResult")
    private void getRxPermissions() {
        // requestEach emits one result per permission, so a dialog is shown for each permission
        // that is denied.
        RxPermissions rxPermission = new RxPermissions(mActivity);
        rxPermission.requestEach(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(permission -> {
                    // The settings button leads to the app's permission screen; nothing is
                    // re-checked afterwards.
                    if (!permission.granted) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                        builder.setTitle("权限设置");
                        builder.setMessage("请打开相关权限");
                        builder.setPositiveButton("去设置", (dialog, which) -> {
                            PermissionUtil.gotoPermission(mActivity);
                        });
                        builder.show();
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updatePhoneState(StateEvent.getPhoneState event) {
        if (event != null) {
            // Stores the latest phone value for the next background report.
            numberPhone = event.getPhone();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateActivityState(StateEvent.getAppState event) {
        if (event != null) {
            // Timing only runs when the page has set a token and no picker is open. Going to the
            // background starts the timer; coming back stops it and reports.
            if (!TextUtils.isEmpty(token) && isCanStartTime) {
                if (event.isRunInBackground()) {
                    startTimer();
                } else {
                    stopTimer();
                }
            }
        }
    }

    private void showLoadDialog(String message) {
        // The dialog cannot be cancelled by the user; only code paths in executeScaleVideo close
        // it.
        zLoadingDialog.setLoadingBuilder(Z_TYPE.CHART_RECT);//设置类型
        zLoadingDialog.setLoadingColor(Color.BLACK);
        zLoadingDialog.setCanceledOnTouchOutside(false);
        zLoadingDialog.setCancelable(false);
        zLoadingDialog.setHintTextSize(14f);
        zLoadingDialog.setHintText(message);
        zLoadingDialog.show();
    }

    private void showUpLoadDialog() {
        // The fallback dialog is created locally and is not kept in mProgressBarDialog.
        if (mProgressBarDialog != null) {
            mProgressBarDialog.show();
        } else {
            Dialog progressDialog = new ProgressBarDialog(mActivity);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }

    /**
     * Inner class so its onCreate can fill the activity's mUploadProgress and mUploadProgressText
     * fields.
     */
    public class ProgressBarDialog extends Dialog {


        public ProgressBarDialog(Context context) {
            super(context, R.style.alert_dialog);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.layout_progress_dialog);

            // These lookups run only when the dialog is first shown, not when it is constructed.
            mUploadProgress = findViewById(R.id.upload_progress);
            mUploadProgressText = findViewById(R.id.upload_progress_text);
        }
    }

    private File getTempMovieDir() {
        // mkdirs is harmless when the folder already exists; the folder sits in the app cache.
        File movie = new File(getCacheDir(), "movie");
        movie.mkdirs();
        return movie;
    }

    private void postError() {
        // Wrapped in runOnUiThread because it is called from the compression thread.
        runOnUiThread(() -> showToastMsgLong("process error!"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate, and cancels a running timer so it stops ticking
        // after destroy.
        EventBus.getDefault().unregister(this);
        if (mTimer != null) {
            mTimer.cancel();
        }

    }

    @Override
    public void onBackPressed() {
        // Logs the current history entry, then sets a key listener that consumes every key event
        // reaching the WebView.
        super.onBackPressed();
        //如果有打开的页面
        if (webView != null) {
            Log.d("history", "onBackPressed: ." + webView.copyBackForwardList().getCurrentItem().getUrl());
            webView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    Log.d("", "onKey: 进入了");
                    return true;
                }
            });
            // With history, the current entry's URL is loaded again; without history,
            // super.onBackPressed runs.
            if (webView.canGoBack()) {
                webView.loadUrl(webView.copyBackForwardList().getCurrentItem().getUrl());
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key steps through WebView history first, and asks before quitting when there is
        // no history left.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        // Returning true consumes the key, so default back handling does not run from here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            ConfirmExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Yes finishes the activity, and No only closes the dialog.
     */
    public void ConfirmExit() {
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setTitle("退出");
        ad.setMessage("是否退出软件?");
        ad.setPositiveButton("是", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
                finish();
            }
        });
        // Empty listener: the dialog closes by default and nothing else happens.
        ad.setNegativeButton("否", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
            }
        });
        ad.show();
    }


    private void startTimer() {
        // count restarts at zero each time, so each background stay is measured on its own.
        count = 0;
        if (mTimer == null) {
            mTimer = new Timer();
        }

        if (mTimerTask == null) {
            // Each tick adds one, and a tick lands every delay milliseconds after an initial
            // delay.
            mTimerTask = new TimerTask() {
                public void run() {
                    count++;
                }
            };
        }

        if (mTimer != null && mTimerTask != null) {
            // Example: a 3.5-second stay gets ticks at 1, 2 and 3 seconds, so count is 3.
            mTimer.schedule(mTimerTask, delay, delay);
        }

    }

    private void stopTimer() {
        if (mTimer != null) {
            // Timer and task are cancelled and set to null, so the next startTimer makes fresh
            // ones.
            mTimer.cancel();
            mTimer = null;
        }

        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }

        // A stay shorter than one tick gives a count of 0 and sends no report.
        if (count > 0) {
            setInfo();
        }
        count = 0;
    }

    private void setInfo() {
        // Builds a fresh bean for each report; the elapsed time is count times delay, so 3 ticks
        // give 3000.
        if (!TextUtils.isEmpty(token)) {
            if (testBean == null) {
                testBean = new CfBean();
            }
            testBean.setSctime(String.valueOf(count * delay));
            testBean.setDecibel(numberPhone);
            List<String> list = new ArrayList<>();
            // token must hold at least two comma-separated parts, as in abc,42; the first goes to
            // setToken and the second to setKs0202id. With fewer parts, nothing is sent.
            for (String o : token.split(",")) {
                list.add(o);
            }
            if (list.size() > 1) {
                testBean.setToken(list.get(0));
                testBean.setKs0202id(list.get(1));
                sendInfoToJs(FLAG_notifykaoshi, new Gson().toJson(testBean));
            }
            // Cleared so the next report does not reuse fields from this one.
            testBean = null;
        }
    }

    /**
     * Update-check endpoint used by XUpdate in onCreate.
     */
    private String UPDATE_DEFAULT_URL = "http://update.example/apkVersionData";

    //jpush
    //获得极光推送的RegistrationID
    public String RegistrationID() {
        // Reads the push registration ID from the push library for this app.
        return JPushInterface.getRegistrationID(this);
    }

    /**
     * The mode picks the push action: 1 sets the alias and tag, 2 deletes them and clears all
     * tags, 3 adds a tag, and 4 runs the query calls. Every call uses sequence 0.
     */
    public void setBasicSetup(int flag, String altg) {
        if (flag == 1) {
            JPushInterface.setAlias(this, 0, altg);
            JPushInterface.setTags(this, 0, setUserTags(altg));
        } else if (flag == 2) {
            JPushInterface.deleteAlias(this, 0);
            JPushInterface.deleteTags(this, 0, setUserTags(altg));

            //清空tags
            JPushInterface.cleanTags(this, 0);
        } else if (flag == 3) {
            JPushInterface.addTags(this, 0, setUserTags(altg));
        } else if (flag == 4) {
            JPushInterface.getAllTags(this, 0);
            JPushInterface.getAlias(this, 0);
            JPushInterface.checkTagBindState(this, 0, altg);
            JPushInterface.getRegistrationID(this);
        }
    }

    /**
     * Checks only the GPS provider; network location alone counts as off.
     */
    private boolean isGpsAble(LocationManager lm) {
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * 更新定位信息
     */
    private void updateShow(MainActivity activity) {
        // Without fine or coarse location permission, the method returns and the page gets no
        // reply.
        if (ActivityCompat.checkSelfPermission(activity,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(activity,
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;

        }
        LocationManager locationManager = (LocationManager)
                getSystemService(Context.LOCATION_SERVICE);
        //获取所有的位置提供者
        List<String> providers = locationManager.getAllProviders();
        Location bestLocation = null;
        //遍历所有提供者,取精度最高的最后已知位置
        for (String provider : providers) {
            // Providers with no last known fix return null and are skipped.
            Location l = locationManager.getLastKnownLocation(provider);
            if (l == null) {
                continue;
            }
            // A smaller accuracy radius wins; a GPS fix at 8 m beats a network fix at 30 m.
            if (bestLocation == null
                    || l.getAccuracy() < bestLocation.getAccuracy()) {
                bestLocation = l;
            }
        }
        if (bestLocation != null) {
            // With a fix the text looks like {longitude:'116.4',latitude:'39.9'}; without any fix
            // both values are empty.
            locationstr = "{longitude:'" + bestLocation.getLongitude() + "',latitude:'" + bestLocation.getLatitude() + "'}";
        } else {
            locationstr = "{longitude:'',latitude:''}";
        }
        sendInfoToJs(FLAG_location, new Gson().toJson(locationstr));

    }

    private void openGps() {
        // Request code 0 is also REQUEST_CODE_SCAN, so this result passes through the same checks
        // in onActivityResult.
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivityForResult(intent, 0);
    }

    private static Set<String> setUserTags(String tag) {
        // Wraps one tag in a set, because the push tag calls take a Set.
        Set<String> tags = new HashSet<String>();
        tags.add(tag); //将传入的标签添加到集合中
        return tags;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Returns early when either array is null, when fewer than two results arrive, or when
        // either of the first two was denied; a single-permission result of length 1 always takes
        // the early return.
        if (permissions == null
                || grantResults == null
                || grantResults.length < 2
                || grantResults[0] != PackageManager.PERMISSION_GRANTED
                || grantResults[1] != PackageManager.PERMISSION_GRANTED) {
            return;
        }
    }
}
