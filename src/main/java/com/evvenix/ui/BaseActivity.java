/*
 * Keeps a static list of live activities in creation order and the one last resumed, updated from
 * onCreate, onResume and onDestroy, so exit can finish every page and getCurrentActivity has a
 * fallback. setActionBar turns the layout's Toolbar into the action bar, whose home arrow finishes
 * the page. checkPermissions asks only for permissions not yet granted and reports through
 * onPermissionsResult, either at once or after the system dialog. onThemeChange and
 * advertShowFinsh pass theme and advert events on.
 */
package com.evvenix.ui;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.evvenix.base.AppContext;
import com.evvenix.esports.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有页面的基类：记录打开的页面栈、设置 Toolbar 作为 ActionBar、权限检查以及主题切换的分发。
 * 页面布局自带 id 为 id_toolbar 的 Toolbar（应用主题没有系统 ActionBar）。
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * 当前存活的页面，按创建顺序排列，最后一个在最上层。
     */
    private static final List<Activity> activityStack = new ArrayList<Activity>();

    /**
     * 最近一次 onResume 的页面。
     */
    private static Activity currentActivity;

    /**
     * Filled by setActionBar; null until it runs, or when the layout has no Toolbar.
     */
    protected ActionBar mActionBar;

    /**
     * 页面第一次回到前台之前为 true；由子类在 onResume 里清除。
     */
    protected boolean isFirstCome = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every access to the list holds its lock, including the copy taken in exit.
        synchronized (activityStack) {
            activityStack.add(this);
        }
        // Only the first page becomes current at creation; later pages take over in onResume.
        if (currentActivity == null) {
            currentActivity = this;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        currentActivity = this;
        // The advert controller is told on every return to the foreground, not just the first.
        AppContext.getInstance().getAdvertController().onScreenResumed(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        synchronized (activityStack) {
            activityStack.remove(this);
            if (currentActivity == this) {
                // Falls back to the newest surviving page; destroying the current page C of [A, B,
                // C] makes B current.
                currentActivity = activityStack.isEmpty() ? null : activityStack.get(activityStack.size() - 1);
            }
        }
    }

    /**
     * 最近一次回到前台的页面；它被销毁后是栈顶的页面，没有页面时为 null。
     */
    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * 关闭所有打开的页面（退出程序）。
     */
    public static void exit() {
        List<Activity> activities;
        synchronized (activityStack) {
            // Works on a copy so that pages removing themselves from the list in onDestroy do not
            // disturb the loop.
            activities = new ArrayList<Activity>(activityStack);
        }
        // Finishes from the newest page down to the oldest, skipping pages already finishing.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * 显示布局里的 Toolbar（R.id.id_toolbar）并设为 ActionBar，左上角显示返回箭头，标题取页面标题。
     * 布局里没有 Toolbar 时什么也不做。
     */
    public void setActionBar() {
        View view = findViewById(R.id.id_toolbar);
        // The instanceof test also covers a layout without the id, where findViewById returns
        // null.
        if (!(view instanceof Toolbar)) {
            return;
        }
        Toolbar toolbar = (Toolbar) view;
        toolbar.setVisibility(View.VISIBLE);
        toolbar.setTitleTextAppearance(this, R.style.ToolBarTitleTextApperance);
        // The toolbar has to be installed as the support action bar before getSupportActionBar can
        // return a bar for it.
        setSupportActionBar(toolbar);
        mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setHomeAsUpIndicator(R.drawable.icon_back);
            mActionBar.setTitle(getTitle());
        }
    }

    /**
     * 隐藏标题栏：ActionBar 和布局里的 Toolbar 都不显示。
     */
    public void hiddenAcitonBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        View toolbar = findViewById(R.id.id_toolbar);
        if (toolbar != null) {
            toolbar.setVisibility(View.GONE);
        }
    }

    /**
     * 重新显示被 hiddenAcitonBar 隐藏的标题栏。
     */
    public void showAcitonBar() {
        View toolbar = findViewById(R.id.id_toolbar);
        if (toolbar != null) {
            toolbar.setVisibility(View.VISIBLE);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow set up in setActionBar closes the page.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 检查权限；已经全部授予时立即回调 onPermissionsResult，否则向用户申请，结果同样回到
     * onPermissionsResult（第二个列表是已授予的权限，第三个是被拒绝的权限）。
     */
    public void checkPermissions(String[] permissions, int requestCode) {
        List<String> granted = new ArrayList<String>();
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission);
            } else {
                missing.add(permission);
            }
        }
        // With nothing missing, including an empty array, the result arrives synchronously with an
        // empty denied list.
        if (missing.isEmpty()) {
            onPermissionsResult(requestCode, granted, new ArrayList<String>());
        } else {
            // Only the missing permissions are requested, so the later granted list holds just
            // those, not ones granted earlier.
            ActivityCompat.requestPermissions(this, missing.toArray(new String[missing.size()]), requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        List<String> granted = new ArrayList<String>();
        List<String> denied = new ArrayList<String>();
        for (int i = 0; i < permissions.length; i++) {
            // A permission without a matching result, as when the request is interrupted and the
            // arrays come back empty, counts as denied.
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        onPermissionsResult(requestCode, granted, denied);
    }

    /**
     * checkPermissions 的结果。denied 为空表示申请的权限都已授予。
     */
    public void onPermissionsResult(int requestCode, List<String> granted, List<String> denied) {
    }

    /**
     * 主题切换后调用：通知页面里的 BaseFragment 重新套用主题。
     */
    public void onThemeChange() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            // Only BaseFragments already added to the activity's support manager are notified.
            if (fragment instanceof BaseFragment && fragment.isAdded()) {
                ((BaseFragment) fragment).onThemeChange();
            }
        }
    }

    /**
     * 开屏广告结束时调用；hasAd 表示是否真的展示了广告。
     */
    public void advertShowFinsh(boolean hasAd) {
        // The showing flag is cleared whether or not an advert was actually shown.
        AppContext.getInstance().getAdvertController().setAdvertShowing(false);
    }

}
