// Stand-in for the Tencent QQ open SDK's IUiListener (com.tencent.tauth); not the real SDK.
package com.tencent.tauth;

/**
 * Result callback of a QQ / Qzone share.
 */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
