package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

/**
 * Stand-in for the HMS camera scanner (a device this host can't run). startScan starts the scan screen for result;
 * its answer is an Intent carrying the HmsScan under RESULT.
 */
public class ScanUtil {
    public static final String ACTION_SCAN = "com.huawei.hms.hmsscankit.SCAN";
    public static final String RESULT = "SCAN_RESULT";
    public static final String SCAN_TYPES = "SCAN_TYPES";

    public static void startScan(Activity activity, int requestCode, HmsScanAnalyzerOptions options) {
        Intent intent = new Intent(ACTION_SCAN).putExtra(SCAN_TYPES, options.scanTypes);
        activity.startActivityForResult(intent, requestCode);
    }
}
