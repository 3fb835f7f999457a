/*
 * Maps the session callbacks to the TIMHelper singleton. ensureSession logs in only when not
 * already logged in, releaseSession always calls login, and closeSession logs out.
 */
package com.evvenix;

import com.evvenix.base.SessionBaseCallback;
import com.evvenix.module.sns.tim.TIMHelper;

public class TimLifecycle extends SessionBaseCallback {

    @Override
    public void ensureSession() {
        if (!TIMHelper.getInstance().isLoggedIn()) {
            TIMHelper.getInstance().login();
        }
    }

    @Override
    public void releaseSession() {
        TIMHelper.getInstance().login();
    }

    @Override
    public void closeSession() {
        TIMHelper.getInstance().logout();
    }
}
