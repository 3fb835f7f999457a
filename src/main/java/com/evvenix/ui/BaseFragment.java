package com.evvenix.ui;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * 所有 Fragment 的基类。mView 是 onCreateView 生成的根视图。
 */
public class BaseFragment extends Fragment {

    protected View mView;

    /**
     * 主题切换后由 BaseActivity.onThemeChange 调用；子类重新套用主题属性。
     */
    public void onThemeChange() {
    }
}
