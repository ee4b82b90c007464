/*
 * Application lifecycle hooks, each given the application; onAttachBaseContext also receives the
 * base context.
 */
package jy.sdk.shell.callback;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/**
 * 壳把Application的生命周期转给渠道
 */
public interface IApplication {
    void onAttachBaseContext(Application application, Context context);

    void onCreate(Application application);

    void onConfigurationChanged(Application application, Configuration configuration);

    void onTerminate(Application application);
}
