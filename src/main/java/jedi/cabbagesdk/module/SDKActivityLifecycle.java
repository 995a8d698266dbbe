/*
 * Hooks a game Activity calls to pass its lifecycle events on. The start-to-destroy hooks receive
 * the Activity itself, onCreate also gets a permissions list, and the result, intent and
 * configuration hooks take only the raw platform arguments.
 */
package jedi.cabbagesdk.module;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import java.util.List;

/**
 * 游戏 Activity 需要转发给聚合 SDK 的生命周期
 */
public interface SDKActivityLifecycle {
    void onConfigurationChanged(Configuration newConfig);

    void onCreate(Activity activity, List<String> permissions);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onStart(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onNewIntent(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
