/*
 * Asks MdidSdkHelper for the oaid, passing the updater's OnIdsAvalid as the result callback. Any
 * return code other than MdidSdkHelper.OK is passed, with false, to Jy.setIsSupportOaid.
 */
package jy.sdk.channel.jy;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bun.miitmdid.core.MdidSdkHelper;

/**
 * 向 MSA 设备标识SDK取 oaid：取到时回调 OnIdsAvalid，失败时把错误码记到 Jy
 */
public class MiitHelper {
    private final AppIdsUpdater appIdsUpdater;

    public MiitHelper(AppIdsUpdater appIdsUpdater) {
        this.appIdsUpdater = appIdsUpdater;
    }

    public void getDeviceIds(Context context) {
        int code = MdidSdkHelper.getOaid(context, appIdsUpdater::OnIdsAvalid);
        if (code != MdidSdkHelper.OK) {
            Jy.setIsSupportOaid(false, code);
        }
    }

    public interface AppIdsUpdater {
        void OnIdsAvalid(@NonNull String ids);
    }
}
