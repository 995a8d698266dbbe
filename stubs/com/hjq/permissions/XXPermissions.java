/*
 * Stand-in for the XXPermissions library (an outside library that is not served). It shows no
 * dialog: each permission is checked with checkSelfPermission, then, on the main thread,
 * hasPermission(granted, all) is called when any is granted, and after it noPermission(denied,
 * false) when any is denied.
 */
package com.hjq.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class XXPermissions {
    private final Activity activity;
    private final Set<String> permissions = new LinkedHashSet<>();

    private XXPermissions(Activity activity) {
        this.activity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    public XXPermissions permission(String... permissions) {
        this.permissions.addAll(Arrays.asList(permissions));
        return this;
    }

    public XXPermissions permission(List<String> permissions) {
        this.permissions.addAll(permissions);
        return this;
    }

    //不弹出系统对话框，也就不会反复请求
    public XXPermissions constantRequest() {
        return this;
    }

    public void request(final OnPermission callback) {
        final List<String> granted = new ArrayList<>();
        final List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission);
            } else {
                denied.add(permission);
            }
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!granted.isEmpty()) {
                    callback.hasPermission(granted, denied.isEmpty());
                }
                if (!denied.isEmpty()) {
                    callback.noPermission(denied, false);
                }
            }
        });
    }
}
