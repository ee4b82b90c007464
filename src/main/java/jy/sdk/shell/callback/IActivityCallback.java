/*
 * One method per Activity lifecycle event. Each takes the activity first, so one receiver can
 * serve several activities; the parameters after it match the Activity callback of the same name.
 */
package jy.sdk.shell.callback;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

/**
 * 壳把游戏Activity的生命周期转给渠道
 */
public interface IActivityCallback {
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onBackPressed(Activity activity);

    void onConfigurationChanged(Activity activity, Configuration configuration);

    void onDestroy(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    void onPause(Activity activity);

    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onStart(Activity activity);

    void onStop(Activity activity);

    void onWindowFocusChanged(Activity activity, boolean hasFocus);
}
