/*
 * Init result handed to the game: either a map of server fields or a message.
 */
package jy.sdk.common.abs.innercallbacks;

import java.util.Map;

public interface IinitListener {
    void initSuc(Map<String, String> map);

    void initFailed(String msg);
}
