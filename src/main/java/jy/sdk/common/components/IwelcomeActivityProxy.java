/*
 * Lets a splash activity hand its lifecycle events to one object. getProxy returns the receiver,
 * whose methods mirror the Activity callbacks of similar names. Every method takes the activity as
 * its first argument, so one receiver can serve any activity; the remaining parameters match the
 * platform callback.
 */
package jy.sdk.common.components;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import jy.sdk.shell.callback.ICommonCallBack;

/**
 * 壳的闪屏Activity把生命周期转给渠道
 */
public interface IwelcomeActivityProxy {
    IwelcomeActivityLifeCycle getProxy();

    interface IwelcomeActivityLifeCycle {
        void welcomeActivityOnResume(Activity activity);

        void welcomeActivityOnPause(Activity activity);

        void onBackPressed(Activity activity);

        void welcomeActivityOnActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

        void welcomeActivityOnConfigurationChanged(Activity activity, Configuration configuration);

        /**
         * The only hook that takes a callback, an ICommonCallBack, and that interface declares no
         * methods.
         */
        void welcomeActivityOnCreate(Activity activity, ICommonCallBack callBack);

        void welcomeActivityOnDestroy(Activity activity);

        void welcomeActivityOnNewIntent(Activity activity, Intent intent);

        void welcomeActivityOnRequestPermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

        void welcomeActivityOnRestart(Activity activity);

        void welcomeActivityOnStart(Activity activity);

        void welcomeActivityOnStop(Activity activity);

        void welcomeActivityOnWindowFocusChanged(Activity activity, boolean hasFocus);
    }
}
