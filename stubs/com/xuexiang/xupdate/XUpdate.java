/*
 * The PromptEntity given to promptStyle() is stored but never read, so the prompt is a plain
 * AlertDialog, whereas XUpdate styles its prompt with those colours.
 */
package com.xuexiang.xupdate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.xuexiang.xupdate.entity.PromptEntity;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Replacement for XUpdate (not served). update() fetches the version data at the update URL off the UI thread and,
 * when UpdateStatus is not 0 and VersionCode is above the app's own, shows a prompt whose button opens DownloadUrl.
 * A failed fetch or bad data shows nothing.
 */
public class XUpdate {
    private static final String TAG = "XUpdate";

    public static Builder newBuild(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private PromptEntity promptEntity;
        private String updateUrl;

        Builder(Context context) {
            this.context = context;
        }

        public Builder promptStyle(PromptEntity promptEntity) {
            this.promptEntity = promptEntity;
            return this;
        }

        public Builder updateUrl(String updateUrl) {
            this.updateUrl = updateUrl;
            return this;
        }

        public void update() {
            Request request = new Request.Builder().url(updateUrl).build();
            new OkHttpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.w(TAG, "update check failed", e);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try (Response r = response) {
                        JSONObject json = new JSONObject(r.body().string());
                        if (json.getInt("UpdateStatus") != 0 && json.getLong("VersionCode") > ownVersionCode()) {
                            new Handler(Looper.getMainLooper()).post(() -> prompt(json.optString("VersionName"),
                                    json.optString("ModifyContent"), json.optString("DownloadUrl")));
                        }
                    } catch (Exception e) {
                        Log.w(TAG, "bad update data", e);
                    }
                }
            });
        }

        private long ownVersionCode() throws PackageManager.NameNotFoundException {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        }

        private void prompt(String versionName, String content, String downloadUrl) {
            // The upgrade button only opens DownloadUrl in a viewer, whereas XUpdate downloads the
            // APK itself.
            new AlertDialog.Builder(context)
                    .setTitle("是否升级到" + versionName + "版本？")
                    .setMessage(content)
                    .setPositiveButton("升级", (dialog, which) ->
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl))))
                    .setNegativeButton("取消", null)
                    .show();
        }
    }
}
