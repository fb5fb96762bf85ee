// Stand-in for the Tencent QQ open SDK's Tencent entry class (com.tencent.tauth); not the real SDK.
// It acts as an installed QQ client: it keeps the last share request and answers success at once.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {
    /** The params Bundle of the last shareToQQ / shareToQzone call (readable by tests). */
    public static Bundle lastShare;

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /**
     * Takes a share to a QQ chat. The client accepts it and reports completion with the request
     * it shared.
     */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(params, listener);
    }

    /**
     * Takes a share to Qzone ("imageUrl" is a list here, "cflag" is set by the caller).
     */
    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(params, listener);
    }

    private void share(Bundle params, IUiListener listener) {
        lastShare = params;
        listener.onComplete(params);
    }

    /**
     * The result of a share is already handed to the listener when the share is taken, so no
     * activity result belongs to this client: returns false (not handled).
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
