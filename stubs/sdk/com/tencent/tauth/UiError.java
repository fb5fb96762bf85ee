// Stand-in for the Tencent QQ open SDK's UiError (com.tencent.tauth); not the real SDK.
package com.tencent.tauth;

/**
 * Error passed to IUiListener.onError. The app reads none of its members.
 */
public class UiError {
}
