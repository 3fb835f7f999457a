/*
 * Provides a search screen. On creation it asks SearchDao for a keyword package, whose list is
 * kept in keys and used to filter suggestions as the user types. Typing hides the results and
 * shows a suggestion list built by getSearchKeywordList. Choosing a suggestion or pressing the
 * search button stores the keyword in AppPreferences, sends the REFRESH_ACTION broadcast and shows
 * the tabbed result pager. The activity is its own click handler and the DAO's response listener,
 * so onSuccess fills keys asynchronously and no suggestions appear until that response arrives.
 * Tab and page changes log analytics events chosen by tab title.
 */
package com.evvenix.module.sns.topic.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evvenix.bean.BaseBean;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.tim.prefs.AppPreferences;
import com.evvenix.module.sns.topic.SearchDao;
import com.evvenix.module.sns.topic.adapter.SearchKeyAdapter;
import com.evvenix.module.sns.topic.adapter.SearchViewPagerAdapter;
import com.evvenix.module.sns.topic.bean.SearchDataPackageBean;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.ResponseListener;
import com.evvenix.ui.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Serves as the click listener for the back, search and delete views, and as the response listener
 * for its SearchDao.
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener, ResponseListener {

    /**
     * Tags the keyword-package request so onSuccess can tell its response apart from others
     * delivered to the same listener.
     */
    public static final int DATA_PACKAGE_REQUEST_CODE = 1357;
    /**
     * Preferences key under which the chosen keyword is written just before each refresh
     * broadcast.
     */
    public static final String KEYWORD_SP_KEY = "keywordSPKey";
    public static final String REFRESH_ACTION = "com.zhangyoubao.RERESH.ACITON";

    private ImageView mBackView;
    private EditText mInputView;
    private ImageView mDeleteView;
    private TextView mSearchView;
    private LinearLayout mGuideLayout;
    private ListView mListView;
    private LinearLayout mResultLayout;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private InputMethodManager inputMethodManager;
    private SearchViewPagerAdapter viewPagerAdapter;
    private SearchKeyAdapter keyAdapter;

    private SearchDao dao;
    private SearchDataPackageBean dataPackageBean;
    /**
     * Keyword list from the last successful package response; it stays null until onSuccess sets
     * it, so typing before then yields no suggestions.
     */
    private ArrayList<String> keys;
    /**
     * Reusable buffer of matching suggestions, cleared and refilled on each non-empty text change.
     */
    private ArrayList<String> keysList = new ArrayList<>();
    private HashMap<String, String> params1;
    /**
     * Hint text from the launching intent's "ADVER" extra; when it is empty the search button
     * starts dimmed.
     */
    private String advertisement;
    /**
     * Keyword from the "KEY" extra, searched when the button is pressed with an empty input.
     */
    private String advertiseKey;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Without an intent the method stops here, before the request, the view lookups and the
        // listeners are set up.
        if (null == this.getIntent()) {
            return;
        }

        params1 = new HashMap<>();

        dao = new SearchDao();
        // The listener is attached before the request is issued so that the response reaches
        // onSuccess.
        dao.setListener(this);
        dao.getSearchDataPackage(params1, DATA_PACKAGE_REQUEST_CODE, true);

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        initView();
        setListener();
    }

    /**
     * Filters list into keysList for the suggestion view. A string matches if it contains the
     * lowercased key, equals the key ignoring case, or contains the uppercased key. Example: key
     * "Ab" over ["xab", "AB", "Abc"] keeps "xab" (contains "ab") and "AB" (equal ignoring case).
     * It drops "Abc", which contains neither "ab" nor "AB". The reversal then hands ["AB", "xab"]
     * to the adapter.
     */
    private void getSearchKeywordList(String key, ArrayList<String> list) {

        keysList.clear();

        // With no keyword data the buffer is left empty and the adapter is not updated.
        if (null == list || list.size() == 0) {
            return;
        }
        for (String string : list) {
            if (string.contains(key.toLowerCase()) || string.equalsIgnoreCase(key) || string.contains(key.toUpperCase())) {
                keysList.add(string);
            }
        }
        // Reversal makes later entries of the source list appear first.
        Collections.reverse(keysList);
        keyAdapter.update(keysList);

    }

    /**
     * Reads the two extras, binds the views and wires the adapters; it must run after
     * setContentView and before setListener, which uses these fields.
     */
    private void initView() {
        advertisement = this.getIntent().getExtras().getString("ADVER");
        advertiseKey = this.getIntent().getExtras().getString("KEY");

        mBackView = (ImageView) findViewById(R.id.search_back_btn);
        mInputView = (EditText) findViewById(R.id.search_edit_text);
        mDeleteView = (ImageView) findViewById(R.id.search_delete_btn);
        mSearchView = (TextView) findViewById(R.id.search_text_btn);
        mGuideLayout = (LinearLayout) findViewById(R.id.search_guide_layout);
        mListView = (ListView) findViewById(R.id.search_recycler_view);
        mResultLayout = (LinearLayout) findViewById(R.id.search_result_layout);
        mTabLayout = (TabLayout) findViewById(R.id.search_tab_layout);
        mViewPager = (ViewPager) findViewById(R.id.search_view_pager);

        // With no hint there is nothing to search on an empty input, so the button is dimmed to
        // 0.4 alpha and made unclickable until the text changes.
        if (TextUtils.isEmpty(advertisement)) {
            mInputView.setHint("");
            mSearchView.setAlpha(0.4f);
            mSearchView.setClickable(false);
        } else {

            mInputView.setHint(advertisement);
            mSearchView.setAlpha(1.0f);
            mSearchView.setClickable(true);
        }
        keyAdapter = new SearchKeyAdapter();
        mListView.setAdapter(keyAdapter);

        viewPagerAdapter = new SearchViewPagerAdapter(getSupportFragmentManager());
        // Keeps up to five pages on each side of the current one alive instead of recreating their
        // fragments while swiping.
        mViewPager.setOffscreenPageLimit(5);
        mViewPager.setAdapter(viewPagerAdapter);
        // Links the tabs to the pager so that the tab titles come from the adapter's page titles.
        mTabLayout.setupWithViewPager(mViewPager);
    }

    private void setListener() {
        mBackView.setOnClickListener(this);
        mSearchView.setOnClickListener(this);
        mDeleteView.setOnClickListener(this);
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            // Moves the pager to the chosen tab and logs an analytics event chosen by the tab
            // title; titles other than the five listed log nothing.
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mViewPager.setCurrentItem(tab.getPosition());
                String typeName = tab.getText().toString();
                if (!TextUtils.isEmpty(typeName)) {
                    if ("动态".equals(typeName)) {
                        MobclickAgent.onEvent(getApplicationContext(), "tab_Dynamic");
                    } else if ("战队".equals(typeName)) {
                        MobclickAgent.onEvent(getApplicationContext(), "tab_Team");
                    } else if ("赛事".equals(typeName)) {
                        MobclickAgent.onEvent(getApplicationContext(), "tab_Match");
                    } else if ("选手".equals(typeName)) {
                        MobclickAgent.onEvent(getApplicationContext(), "tab_Player");
                    } else if ("主播".equals(typeName)) {
                        MobclickAgent.onEvent(getApplicationContext(), "tab_anchor");
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int position) {

            }

            // Applies the same title-to-event mapping as tab selection, for pages reached by
            // swiping.
            @Override
            public void onPageSelected(int position) {
                String typeName = viewPagerAdapter.getPageTitle(position).toString();
                if (!TextUtils.isEmpty(typeName)) {
                    if ("动态".equals(typeName)) {
                        MobclickAgent.onEvent(getApplicationContext(), "tab_Dynamic");
                    } else if ("战队".equals(typeName)) {
                        MobclickAgent.onEvent(getApplicationContext(), "tab_Team");
                    } else if ("赛事".equals(typeName)) {
                        MobclickAgent.onEvent(getApplicationContext(), "tab_Match");
                    } else if ("选手".equals(typeName)) {
                        MobclickAgent.onEvent(getApplicationContext(), "tab_Player");
                    } else if ("主播".equals(typeName)) {
                        MobclickAgent.onEvent(getApplicationContext(), "tab_anchor");
                    }
                }
            }
        });
        mInputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Any edit hides the results and re-enables the search button. Non-empty text swaps
            // the guide for the filtered suggestion list, while empty text restores the guide.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mResultLayout.setVisibility(View.GONE);
                mSearchView.setAlpha(1.0f);
                mSearchView.setClickable(true);
                if (mInputView.getText().toString().length() > 0) {
                    mDeleteView.setVisibility(View.VISIBLE);
                    mGuideLayout.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);

                    getSearchKeywordList(mInputView.getText().toString(), keys);
                } else {
                    mDeleteView.setVisibility(View.GONE);
                    mGuideLayout.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Picking a suggestion closes the keyboard, stores the keyword, fills the input with it
        // and triggers a refresh.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView adapterView, View view, int i, long l) {
                openOrCloseInputMethod(view, false);

                AppPreferences.getInstance().put(KEYWORD_SP_KEY, keyAdapter.getItem(i));

                // setText fires onTextChanged, which hides the result layout and shows the
                // suggestion list, so the visibility changes below must come after it.
                mInputView.setText(keyAdapter.getItem(i));
                // Puts the cursor at the end of the inserted keyword.
                mInputView.setSelection(mInputView.getText().toString().length());

                sendRefreshBroadcast();

                mGuideLayout.setVisibility(View.GONE);
                mListView.setVisibility(View.GONE);
                mResultLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The intent carries no extras; each caller stores the keyword in preferences before calling
     * this.
     */
    private void sendRefreshBroadcast() {
        Intent intent = new Intent(REFRESH_ACTION);
        sendBroadcast(intent);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.search_back_btn) {
            onBackPressed();

        } else if (id == R.id.search_text_btn) {
            MobclickAgent.onEvent(getApplicationContext(), "searchBottons");
            String mSearchKey = mInputView.getText().toString();
            // There is nothing to search when both the input and the intent's keyword are empty.
            if (TextUtils.isEmpty(mSearchKey) && TextUtils.isEmpty(advertiseKey)) {
                return;
            }
            // An empty input falls back to advertiseKey, which is also written into the field.
            // That setText runs the TextWatcher, so the layout changes are applied afterwards.
            if (TextUtils.isEmpty(mSearchKey)) {

                AppPreferences.getInstance().put(KEYWORD_SP_KEY, advertiseKey);
                mInputView.setText(advertiseKey);
                mInputView.setSelection(advertiseKey.length());
            } else {
                AppPreferences.getInstance().put(KEYWORD_SP_KEY, mSearchKey);
            }
            // The keyword is stored before the broadcast in both branches, so it is already
            // updated when the refresh goes out.
            sendRefreshBroadcast();
            openOrCloseInputMethod(mSearchView, false);
            mGuideLayout.setVisibility(View.GONE);
            mListView.setVisibility(View.GONE);
            mResultLayout.setVisibility(View.VISIBLE);

        } else if (id == R.id.search_delete_btn) {
            // Clearing fires onTextChanged with empty text, which hides the suggestions and shows
            // the guide.
            mInputView.setText("");
            mDeleteView.setVisibility(View.GONE);
            mSearchView.setAlpha(1.0f);
            mSearchView.setClickable(true);

        }
    }

    @Override
    public void onSuccess(int code, BaseBean bean) {
        if (null == bean) {
            return;
        }

        // Only the keyword-package response is handled; other codes are ignored.
        if (DATA_PACKAGE_REQUEST_CODE == code) {

            // A bean of another type makes the cast throw; the exception is printed and keys keeps
            // its previous value.
            try {
                dataPackageBean = (SearchDataPackageBean) bean;
                // A missing or empty list also leaves keys unchanged.
                if (null == dataPackageBean.getData() || dataPackageBean.getData().size() == 0) {
                    return;
                }
                keys = dataPackageBean.getData();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    public void onStart(int code) {

    }

    @Override
    public void onError(VolleyError error, int code) {

    }

    /**
     * When showOrHide is true, the view gets focus and the keyboard is forced open; when false,
     * the keyboard is hidden using the view's window token.
     */
    private void openOrCloseInputMethod(View view, boolean showOrHide) {
        if (showOrHide) {
            view.requestFocus();
            inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        } else {
            // 隐藏输入的软键盘
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

    }

}
