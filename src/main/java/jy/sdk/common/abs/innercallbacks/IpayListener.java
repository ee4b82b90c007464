/*
 * Payment outcome for the game, each carrying a message string.
 */
package jy.sdk.common.abs.innercallbacks;

public interface IpayListener {
    void onPaySuc(String msg);

    void onPayFail(String msg);
}
