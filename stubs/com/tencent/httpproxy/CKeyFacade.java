/*
 * Stand-in for Tencent video's key utility (com.tencent.httpproxy.CKeyFacade). The real library
 * computes an encrypted play key for a Tencent video page with native code and Tencent's key
 * service, neither of which can be had here; this one yields no key, an empty result.
 */
package com.tencent.httpproxy;

import android.content.Context;
import android.util.Log;

public class CKeyFacade {

    public static String parseVideoByEncry5(Context context, String url) {
        Log.w("CKeyFacade", "no Tencent key service, no result for " + url);
        return "";
    }
}
