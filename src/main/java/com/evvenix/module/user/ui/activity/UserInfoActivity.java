/*
 * Shows the logged-in user's profile in two passes. showUser first fills the rows from the cached
 * master user as soon as the views are bound, then onSuccess overwrites both the cache and the
 * rows with the server copy. The cache in UserManager is the shared state: onActivityResult writes
 * a picked city into it, and onSuccess reads it back so that city survives the refresh. onCreate
 * must bind the views before showUser runs, and the logged-out exit returns before any view or dao
 * is set up.
 */
package com.evvenix.module.user.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvenix.AppConfig;
import com.evvenix.base.AppContext;
import com.evvenix.bean.BaseBean;
import com.evvenix.bean.UserBean;
import com.evvenix.module.user.R;
import com.evvenix.module.user.dao.UgcDao;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.util.StringUtil;
import com.evvenix.support.component.util.ToastUtil;
import com.evvenix.support.component.volley.ResponseListener;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.ui.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 个人资料：登录用户的头像、昵称、性别、生日、城市、签名和绑定的手机号。
 * <p>
 * Route fromMy 5; also opened by the avatar of the personal tab, the settings row and the
 * "complete your profile" task. It shows what UserManager holds at once and reads it again from
 * the server (user.getuserinfo through UgcDao, code 106 as on the personal tab), storing the
 * reply as the logged-in user. The city row opens LocationCityActivity; the city picked there is
 * kept with the logged-in user. Logged out, it closes.
 */
public class UserInfoActivity extends BaseActivity implements ResponseListener {

    private static final String TAG = "UserInfoActivity";
    /**
     * Request id echoed back to onSuccess; a reply with any other id is ignored there.
     */
    private static final int REQUEST_USER_INFO = 106;
    /**
     * Request code of the city picker; onActivityResult acts only when both this and RESULT_CITY
     * match.
     */
    private static final int REQUEST_CITY = 107;
    /**
     * The result code LocationCityActivity answers a picked city with ("city", "gps").
     */
    private static final int RESULT_CITY = 100;

    private ImageView mAvatarView;
    private TextView mNicknameView;
    private TextView mSexView;
    private TextView mBirthView;
    private TextView mCityView;
    private TextView mSignatureView;
    private TextView mPhoneView;
    private TextView mUserIdView;
    private UgcDao mUgcDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        setActionBar();
        if (mActionBar != null) {
            mActionBar.setTitle(getString(R.string.user_info_title));
        }
        // The early return leaves every view and mUgcDao null, which is why onDestroy tests
        // mUgcDao before cancelling.
        if (!AppContext.getInstance().getUserManager().isLoggedIn()) {
            ToastUtil.showToast(this, getString(R.string.user_info_login));
            finish();
            return;
        }

        mAvatarView = (ImageView) findViewById(R.id.user_info_avatar);
        mNicknameView = (TextView) findViewById(R.id.user_info_nickname);
        mSexView = (TextView) findViewById(R.id.user_info_sex);
        mBirthView = (TextView) findViewById(R.id.user_info_birth);
        mCityView = (TextView) findViewById(R.id.user_info_city);
        mSignatureView = (TextView) findViewById(R.id.user_info_signature);
        mPhoneView = (TextView) findViewById(R.id.user_info_phone);
        mUserIdView = (TextView) findViewById(R.id.user_info_id);
        // the city row opens the city picker
        ((View) mCityView.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.startActivityForResult(UserInfoActivity.this, LocationCityActivity.class, null, REQUEST_CITY);
            }
        });

        // Cached data goes up first so the screen is filled before the network answers; the
        // request below may then replace it.
        showUser(AppContext.getInstance().getUserManager().getMasterUser());

        mUgcDao = new UgcDao();
        mUgcDao.setListener(this);
        mUgcDao.geMyUserInfo(new HashMap<String, String>(), TAG, REQUEST_USER_INFO, false);
    }

    /**
     * A null user (nothing cached) leaves the rows as the layout drew them. Sex 1 reads as man, 2
     * as woman, and anything else, e.g. 0, as unset. Empty signature and phone get their own
     * placeholders rather than the shared unset text.
     */
    private void showUser(UserBean.UserMasterBean user) {
        if (user == null) {
            return;
        }
        ImageLoader.getInstance().displayImage(user.getAvatar(), mAvatarView, AppConfig.AVATAR_OPTIONS_ALT);
        mNicknameView.setText(orUnset(user.getNickname()));
        if (user.getSex() == 1) {
            mSexView.setText(R.string.user_info_man);
        } else if (user.getSex() == 2) {
            mSexView.setText(R.string.user_info_woman);
        } else {
            mSexView.setText(R.string.user_info_unset);
        }
        mBirthView.setText(orUnset(user.getBirth()));
        mCityView.setText(orUnset(user.getCity()));
        mSignatureView.setText(TextUtils.isEmpty(user.getSignature()) ? getString(R.string.user_info_no_sign) : user.getSignature());
        mPhoneView.setText(TextUtils.isEmpty(user.getPhone()) ? getString(R.string.user_info_no_phone) : StringUtil.formatPhone(user.getPhone()));
        mUserIdView.setText(orUnset(user.getUser_id()));
    }

    /**
     * Null and empty both map to the shared unset text; for example, a blank nickname shows
     * user_info_unset.
     */
    private String orUnset(String value) {
        return TextUtils.isEmpty(value) ? getString(R.string.user_info_unset) : value;
    }

    @Override
    public void onStart(int requestId) {
    }

    @Override
    public void onSuccess(int requestId, BaseBean bean) {
        // A finishing screen may have lost its views, and other request ids belong to no request
        // this screen sends.
        if (isFinishing() || requestId != REQUEST_USER_INFO) {
            return;
        }
        UserBean userBean = bean instanceof UserBean ? (UserBean) bean : null;
        // Only a code "200" reply that carries data replaces the cache; anything else keeps what
        // is already shown.
        if (userBean != null && "200".equals(userBean.getCode()) && userBean.getData() != null) {
            // the picked city and its position are kept on the device only (UserManager)
            UserBean.UserMasterBean kept = AppContext.getInstance().getUserManager().getMasterUser();
            // A non-empty local city wins over the server's. If the cache holds one city and the
            // server replies with another, the cached city and gps are copied into the reply
            // before it is stored. With no local city, the server's values are kept as sent.
            if (kept != null && !TextUtils.isEmpty(kept.getCity())) {
                userBean.getData().setCity(kept.getCity());
                userBean.getData().setGps(kept.getGps());
            }
            AppContext.getInstance().getUserManager().setMasterUser(userBean.getData());
            showUser(userBean.getData());
        }
    }

    @Override
    public void onError(VolleyError error, int requestId) {
        // What UserManager holds stays on screen.
    }

    /**
     * A picked city (and the position it was picked at) is kept with the logged-in user.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The master user is read first; with none cached, the picked city is dropped.
        UserBean.UserMasterBean user = AppContext.getInstance().getUserManager().getMasterUser();
        if (requestCode == REQUEST_CITY && resultCode == RESULT_CITY && data != null && user != null) {
            user.setCity(data.getStringExtra("city"));
            user.setGps(data.getStringExtra("gps"));
            // Storing it back lets the next onSuccess keep this city over the server's.
            AppContext.getInstance().getUserManager().setMasterUser(user);
            showUser(user);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end use the same name, so each pause closes the page opened by the
        // matching resume.
        MobclickAgent.onPageStart("UserInfo");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("UserInfo");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // When the screen did not close early, the pending profile request tagged TAG is cancelled
        // before the activity goes away.
        if (mUgcDao != null) {
            mUgcDao.cancelNetworkRequest(TAG);
        }
        super.onDestroy();
    }
}
