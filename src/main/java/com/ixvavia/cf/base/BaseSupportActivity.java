/*
 * Base activity that stores itself in mActivity and shows short or long toasts from any thread by
 * routing them through runOnUiThread.
 */
package com.ixvavia.cf.base;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

public class BaseSupportActivity extends Activity {
    protected Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
    }

    //可在任意线程调用
    public void showToastMsgShort(String msg) {
        showToast(msg, Toast.LENGTH_SHORT);
    }

    public void showToastMsgLong(String msg) {
        showToast(msg, Toast.LENGTH_LONG);
    }

    private void showToast(String msg, int duration) {
        // runOnUiThread runs the lambda at once on the main thread and otherwise posts it there,
        // so Toast is always made on the main thread.
        runOnUiThread(() -> Toast.makeText(this, msg, duration).show());
    }
}
