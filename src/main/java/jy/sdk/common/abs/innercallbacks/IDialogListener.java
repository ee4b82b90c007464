/*
 * Outcomes of the exit dialog; SdkApi.exit wires each one to a single button.
 */
package jy.sdk.common.abs.innercallbacks;

/**
 * 退出对话框的按钮回调
 */
public interface IDialogListener {
    void onConfirm();

    void onCancel();
}
