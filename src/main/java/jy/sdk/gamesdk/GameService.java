package jy.sdk.gamesdk;

import android.content.Context;

/**
 * SDK 核心的全局状态
 */
public class GameService {
    /**
     * 游戏的 Application，由 SdkApi.initInApplication 设置
     */
    public static Context context;
}
