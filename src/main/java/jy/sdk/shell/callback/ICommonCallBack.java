package jy.sdk.shell.callback;

/**
 * 壳传给闪屏代理的回调
 */
public interface ICommonCallBack {
}
