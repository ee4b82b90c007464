/*
 * Game-facing login callbacks: success with a string map and an extra object, failure with a
 * message, and logout with the boolean given to logout.
 */
package jy.sdk.common.abs.innercallbacks;

import java.util.HashMap;

public interface IloginStateListener {
    void onLoginSuc(HashMap<String, String> otherChannelInfo, Object extra);

    void onLoginFailed(String msg);

    void onLogout(boolean sdk);
}
