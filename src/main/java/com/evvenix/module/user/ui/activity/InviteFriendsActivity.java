/*
 * Shows an invite screen whose button opens a share board carrying the current user's invite code.
 * Pressing the button first checks for a network, then asks for the storage write permission, and
 * shows the board only when no permission is denied. getShareContent builds the shared content per
 * platform, and onPlatformAction hands platform actions to a lazily created ShareHandler.
 */
package com.evvenix.module.user.ui.activity;

import android.Manifest;
import android.os.Bundle;
import android.view.View;

import com.evvenix.base.AppContext;
import com.evvenix.model.ShareContent;
import com.evvenix.module.user.R;
import com.evvenix.share.ShareHandler;
import com.evvenix.share.ShareManager;
import com.evvenix.share.interfaces.ShareActionListener;
import com.evvenix.share.interfaces.PermissionResultListener;
import com.evvenix.share.interfaces.ShareEnum;
import com.evvenix.support.component.util.NetworkUtil;
import com.evvenix.support.component.util.ToastUtil;
import com.evvenix.ui.BaseActivity;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class InviteFriendsActivity extends BaseActivity implements View.OnClickListener, ShareActionListener, PermissionResultListener {

    /**
     * Opens the share board; it is created in onCreate, before any click can reach it.
     */
    private ShareManager shareHelper;

    private ShareHandler shareManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friends);
        shareHelper = new ShareManager(this);
        findViewById(R.id.invite_friend_back).setOnClickListener(this);
        findViewById(R.id.invite_friend_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // Every view other than the back button, here only the invite button, starts the share
        // flow.
        if (v.getId() == R.id.invite_friend_back) {
            this.finish();
        } else {
            requestStoragePermission();
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    private void requestStoragePermission() {
        if (NetworkUtil.isNetworkAvailable(this)) {
            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            // Request code 0; onPermissionsResult ignores the code.
            checkPermissions(permissions, 0);
        } else {
            ToastUtil.showToast(this, "当前网络不可用，请检查网络设置");
        }
    }

    @Override
    public void onPermissionsResult(int requestCode, List<String> permissionsGranted, List<String> permissionsDenied) {
        // Any denial silently does nothing, and the user must press the button again to retry.
        if (permissionsDenied.isEmpty()) {
            shareHelper.showShareBoard();
        }
    }

    @Override
    public ShareContent getShareContent(ShareEnum.PlatformType platform_type) {
        ShareContent shareContent = new ShareContent();
        // Builds the invite text from the signed-in user's invite code followed by the shared
        // about-text resource.
        String content = "下载注册账号填写邀请码：" + AppContext.getInstance().getUserManager().getMasterUser().getInviteCode() + getResources().getString(R.string.about_share_content);
        // WeChat Moments gets the full invite text as its title; every other platform gets the
        // generic share title, with the invite text in the body.
        if (platform_type == ShareEnum.PlatformType.WX_MOMENTS) {
            shareContent.setTitle(content);
        } else {
            shareContent.setTitle(getResources().getString(R.string.about_share_title));
        }
        shareContent.setTitleUrl(getResources().getString(R.string.about_share_url));
        shareContent.setText(content);
        shareContent.setUrl(getResources().getString(R.string.about_share_url));
        shareContent.setSite(getResources().getString(R.string.about_share_site));
        shareContent.setSiteUrl(getResources().getString(R.string.about_share_siteurl));
        try {
            // A decoding failure is swallowed, and the content is then shared without image data.
            shareContent.setImageData(NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.ic_launcher));
        } catch (Exception e) {
        }
        return shareContent;
    }

    @Override
    public void onPlatformAction(ShareEnum.ActionType action_type, ShareEnum.PlatformType platform_type) {
        // Created on the first action and reused for later ones.
        if (shareManager == null) {
            shareManager = new ShareHandler();
        }
        shareManager.handlePlatformAction(this, action_type, platform_type);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name opened here is closed with the same name in onPause.
        MobclickAgent.onPageStart("InvitationFriends");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("InvitationFriends");
        MobclickAgent.onPause(this);
    }
}
