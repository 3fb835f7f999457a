package com.evvenix.corelib.ui;

import android.os.Bundle;

import com.evvenix.share.ShareHandler;
import com.evvenix.share.ShareManager;
import com.evvenix.share.interfaces.PermissionResultListener;
import com.evvenix.share.interfaces.ShareActionListener;
import com.evvenix.support.component.util.LoadingDialog;
import com.evvenix.ui.BaseActivity;

/**
 * Base for share screens. shareManager is ready after onCreate, while shareHandler and
 * loadingHelper stay null unless a subclass sets them.
 */
public abstract class BaseShareActivity extends BaseActivity implements ShareActionListener, PermissionResultListener {

    protected ShareManager shareManager;
    protected ShareHandler shareHandler;
    protected LoadingDialog loadingHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shareManager = new ShareManager(this);
    }

}
