/*
 * Shows a user's topic list by hosting a UserFavFragment that gets the whole launch bundle as its
 * arguments. The title comes from the "type" extra: "fav", "other_topic" and "my_topic" each pick
 * a string, and any other value leaves the title unchanged. The result is set to OK in onCreate,
 * and onDestroy cancels requests tagged "UserTopicFragment".
 */
package com.evvenix.module.sns.topic.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.evvenix.UmengHelper;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.topic.fragment.UserFavFragment;
import com.evvenix.support.component.volley.GameApiClient;
import com.evvenix.ui.BaseActivity;

public class UserTopicActivity extends BaseActivity {
    private String mUserId;
    private String mType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_user_topic);
        setActionBar();

        Bundle bundle = getIntent().getExtras();
        mUserId = bundle.getString("user_id");
        mType = bundle.getString("type");

        // messageNum is fixed at "0", so no count is appended to any of the titles below.
        String messageNum = "0";

        String num = "";
        if (messageNum == null || "0".equals(messageNum)) {
            num = "";
        } else {
            num = "(" + messageNum + ")";
        }

        if ("fav".equals(mType)) {
            setTitle(getString(R.string.my_fav) + num);
        } else if ("other_topic".equals(mType)) {
            setTitle(getString(R.string.user_topic) + num);
        } else if ("my_topic".equals(mType)) {
            setTitle(getString(R.string.my_topic) + num);
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        UserFavFragment fragment = new UserFavFragment();
        // The fragment reads the same bundle, including user_id and type, as its arguments.
        fragment.setArguments(bundle);
        // replace, not add, so root_fragment holds only this one fragment.
        ft.replace(R.id.root_fragment, fragment);
        ft.commit();
        // Set here, not in onDestroy: finish hands the result over before the screen is destroyed.
        setResult(Activity.RESULT_OK);
    }

    protected void onPause() {
        super.onPause();
        UmengHelper.onContextPageEnd(this);
    }

    protected void onResume() {
        super.onResume();
        UmengHelper.onContextPageStart(this);
    }

    @Override
    public void onDestroy() {
        // Cancelled before super.onDestroy, so pending requests under that tag are dropped once
        // the screen goes away.
        GameApiClient.cancelRequest("UserTopicFragment");
        super.onDestroy();
    }

}
