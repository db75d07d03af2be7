package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

/**
 * Replacement for RxPermissions (not served). requestEach emits one Permission per name with whether it is granted
 * now, and asks the system for those that are not.
 */
public class RxPermissions {
    private static final int REQUEST_CODE = 42;
    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    public Observable<Permission> requestEach(String... permissions) {
        return Observable.defer(() -> {
            List<Permission> result = new ArrayList<>();
            List<String> refused = new ArrayList<>();
            for (String name : permissions) {
                boolean granted = activity.checkSelfPermission(name) == PackageManager.PERMISSION_GRANTED;
                result.add(new Permission(name, granted));
                if (!granted) {
                    refused.add(name);
                }
            }
            if (!refused.isEmpty()) {
                activity.requestPermissions(refused.toArray(new String[0]), REQUEST_CODE);
            }
            return Observable.fromIterable(result);
        });
    }
}
