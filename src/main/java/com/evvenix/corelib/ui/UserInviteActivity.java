/*
 * Runs an invite screen whose single button starts a share flow. A click first checks the network,
 * then asks for write-storage permission through the base activity's checkPermissions. The share
 * board opens only when that request comes back with nothing denied. As the ShareActionListener
 * handed to ShareManager, the activity also builds the content for each chosen platform in
 * getShareContent. It turns each reported share action into a toast in onPlatformAction.
 */
package com.evvenix.corelib.ui;

import android.Manifest;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.evvenix.corelib.R;
import com.evvenix.model.ShareContent;
import com.evvenix.share.ShareManager;
import com.evvenix.share.interfaces.ShareActionListener;
import com.evvenix.share.interfaces.ShareEnum;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.util.NetworkUtil;
import com.evvenix.support.component.util.ToastUtil;
import com.evvenix.ui.BaseActivity;

import java.util.List;

public class UserInviteActivity extends BaseActivity implements ShareActionListener {

    /**
     * Created once in onCreate with this activity as its context and listener, and used only after
     * permissions are granted.
     */
    private ShareManager shareHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_invite);
        setActionBar();
        getSupportActionBar().setTitle("邀请好友");
        shareHelper = new ShareManager(this);
        findViewById(R.id.invite_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtil.isNetworkAvailable(UserInviteActivity.this)) {
                    String[] permission={Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    // Request code 0 is passed, but onPermissionsResult never checks the code, so
                    // any permission result reaches the same path.
                    checkPermissions(permission,0);
                } else {
                    // Without a network no permission is requested, so the share board cannot open
                    // from this click.
                    ToastUtil.showToast(UserInviteActivity.this, "当前网络不可用，请检查网络设置");
                }
            }
        });
    }

    @Override
    public void onPermissionsResult(int requestCode, List<String> grantedPermission, List<String> deniedPermission) {
        // A single denied permission blocks the board, and the user gets no message about it.
        if (deniedPermission.isEmpty()) {
            shareHelper.showShareBoard();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Returning true marks the up/home press as handled, so the superclass never sees it.
            ActivityLauncher.finishActivity(UserInviteActivity.this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public ShareContent getShareContent(ShareEnum.PlatformType type) {
        ShareContent sharedContent = new ShareContent();

        // The app name is inserted into the share text template, and the result serves as the body
        // for every platform and as the title for WX_MOMENTS.
        String txt = String.format(getResources().getString(R.string.about_share_text), getString(R.string.app_name));

        if (type == ShareEnum.PlatformType.WX_MOMENTS) {//微信朋友圈只保留内容
            sharedContent.setTitle(txt);
        } else {
            sharedContent.setTitle(getResources().getString(R.string.about_share_title));
        }
        sharedContent.setTitleUrl(getResources().getString(R.string.about_share_titleurl));
        sharedContent.setText(txt);
        sharedContent.setUrl(getResources().getString(R.string.about_share_url));
        sharedContent.setSite(getResources().getString(R.string.about_share_site));
        sharedContent.setSiteUrl(getResources().getString(R.string.about_share_siteurl));
        // If decoding the launcher icon throws, the error is swallowed and the content is returned
        // without image data.
        try {
            sharedContent.setImageData(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
        } catch (Exception e) {
        }

        return sharedContent;
    }

    @Override
    public void onPlatformAction(ShareEnum.ActionType action, ShareEnum.PlatformType platformType) {
        // Action types without a case here produce no feedback.
        switch (action) {
            case START:
                ToastUtil.showToast(this, getString(R.string.share_start));
                break;
            case COMPLETE:
                showShareSuccess(platformType);
                break;
            case ERROR:
                ToastUtil.showToast(this, getString(R.string.share_error));
                break;
            case ERROR_EMPTY_SHARE_DATA:
                ToastUtil.showToast(this, getString(R.string.share_empty_data));
                break;
            case ERROR_EMPYT_PLATFORM:
                ToastUtil.showToast(this, getString(R.string.share_empty_platform));
                break;
            case ERROR_NO_WX_CLIENT:
                ToastUtil.showToast(this, getString(R.string.share_error_no_wx_client));
                break;
        }
    }

    private void showShareSuccess(ShareEnum.PlatformType platformType) {
        switch (platformType) {
            // MORE completes silently, COPY_LINK shows a copied notice, and every other platform
            // shows the generic success string.
            case MORE:
                break;
            case COPY_LINK:
                ToastUtil.showToast(this, "已复制");
                break;
            default:
                ToastUtil.showToast(this, getString(R.string.share_success));
                break;
        }
    }
}
