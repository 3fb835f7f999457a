/*
 * Runs a search screen: on creation it requests the keyword list through SearchDao, and onSuccess
 * keeps that list for filtering as the user types. Typing toggles between the guide panel, a
 * suggestion list filtered from those keywords, and a hidden result area. Picking a suggestion or
 * pressing the search button saves the keyword to AppPreferences under KEYWORD_KEY, sends a
 * REFRESH_ACTION broadcast and reveals the tabbed result pages. Tab selections and page changes
 * log MobclickAgent events by title. View fields are set in initViews and must exist before
 * setListeners runs.
 */
package com.evvenix.module.sns.esports.activity;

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
import com.evvenix.module.sns.esports.adapter.SearchKeyAdapter;
import com.evvenix.module.sns.esports.adapter.SearchPagerAdapter;
import com.evvenix.module.sns.esports.bean.SearchDataPackageBean;
import com.evvenix.module.sns.esports.dao.SearchDao;
import com.evvenix.module.sns.tim.util.AppPreferences;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.ResponseListener;
import com.evvenix.ui.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * 搜索页
 */

public class SearchActivity extends BaseActivity implements View.OnClickListener, ResponseListener{

    /**
     * Tags the keyword-list request so onSuccess can tell its response apart from others on the
     * same listener.
     */
    public static final int SEARCH_REQUEST_ID = 1357;
    public static final String REFRESH_ACTION = "com.zhangyoubao.RERESH.ACITON";
    public static final String KEYWORD_KEY = "keywordSPKey"; // 搜索关键字存储时的键值

    private InputMethodManager inputMethodManager;

    private ImageView backButton;
    private EditText searchEditText;
    private TextView searchButton;
    private ImageView deleteButton;
    private LinearLayout guideLayout; // 搜索引导的layout
    private ListView suggestionList; // 输入关键字时的提示列表
    private LinearLayout resultLayout;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    private SearchPagerAdapter pagerAdapter;
    private SearchKeyAdapter keyAdapter;
    private SearchDao searchDao;
    /**
     * Sent empty; nothing is put into it before the request.
     */
    private HashMap<String,String> searchParams;
    private SearchDataPackageBean dataPackage;
    private ArrayList<String> keywords;
    /**
     * Reused output buffer for filterKeywords; it is cleared on every call rather than replaced.
     */
    private ArrayList<String> filteredKeywords = new ArrayList<>();
    private String adverText;
    private String defaultKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);

        // When there is no intent, no request is made and no views or listeners are set up.
        if(getIntent() != null){
            searchParams = new HashMap<>();
            searchDao = new SearchDao();
            searchDao.setListener(this);
            // The request is issued before the views exist; this is allowed because onSuccess only
            // stores fields and touches no view.
            searchDao.getSearchDataPackage(searchParams,SEARCH_REQUEST_ID,true);

            inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

            initViews();
            setListeners();
        }
    }

    /**
     * Rebuilds filteredKeywords from keywords and hands it to the adapter, newest-last order
     * reversed so later list entries appear first.
     */
    private void filterKeywords(String filterString, ArrayList<String> keywords){
        filteredKeywords.clear();
        // Until a non-empty response arrives, keywords is null and this path returns with the
        // buffer empty.
        if(keywords == null || keywords.size() == 0){
            return;
        }

        for(String keyword : keywords){
            // A keyword matches if it contains the filter in all lower case or all upper case, or
            // equals it ignoring case; for filter "Ab", "xaby" matches through "ab", while "xAby"
            // matches none of the three tests.
            if(keyword.contains(filterString.toLowerCase()) || keyword.equalsIgnoreCase(filterString) || keyword.contains(filterString.toUpperCase())){
                filteredKeywords.add(keyword);
            }
        }
        Collections.reverse(filteredKeywords);
        keyAdapter.setKeywords(filteredKeywords);
    }

    private void initViews() {
        // Both extras are read without a null check on getExtras, so the launching intent is
        // expected to carry a bundle.
        adverText = getIntent().getExtras().getString("ADVER");
        defaultKey = getIntent().getExtras().getString("KEY");

        backButton = (ImageView) this.findViewById(R.id.search_back_btn);
        searchEditText = (EditText) this.findViewById(R.id.search_edit_text);
        deleteButton = (ImageView) this.findViewById(R.id.search_delete_btn);
        searchButton = (TextView) this.findViewById(R.id.search_text_btn);
        guideLayout = (LinearLayout) this.findViewById(R.id.search_guide_layout);
        suggestionList = (ListView) this.findViewById(R.id.search_recycler_view);
        resultLayout = (LinearLayout) this.findViewById(R.id.search_result_layout);
        tabLayout = (TabLayout) this.findViewById(R.id.search_tab_layout);
        viewPager = (ViewPager) this.findViewById(R.id.search_view_pager);

        // With no hint text the search button starts dimmed and unclickable; the text watcher or
        // delete button re-enables it.
        if(TextUtils.isEmpty(adverText)) {
            searchEditText.setHint("");
            searchButton.setAlpha(0.4f);
            searchButton.setClickable(false);
        } else {
            searchEditText.setHint(adverText);
            searchButton.setAlpha(1f);
            searchButton.setClickable(true);
        }

        keyAdapter = new SearchKeyAdapter();
        suggestionList.setAdapter(keyAdapter);

        pagerAdapter = new SearchPagerAdapter(getSupportFragmentManager());
        viewPager.b(5);
        viewPager.a(pagerAdapter);

        tabLayout.a(viewPager);
    }

    private void setListeners() {
        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        // For the selected tab, a string taken from it is compared with five fixed labels, and
        // each match logs its own MobclickAgent event; unmatched or empty strings log nothing.
        tabLayout.a(new TabLayout.b() {
            @Override
            public void a(TabLayout.e tab) {
                viewPager.a(tab.d());
                String tag = tab.e().toString();
                if (!TextUtils.isEmpty(tag)) {
                    if ("动态".equals(tag)) {
                        MobclickAgent.onEvent(getApplicationContext(), "tab_Dynamic");
                    } else if ("战队".equals(tag)) {
                        MobclickAgent.onEvent(getApplicationContext(), "tab_Team");
                    } else if ("赛事".equals(tag)) {
                        MobclickAgent.onEvent(getApplicationContext(), "tab_Match");
                    } else if ("选手".equals(tag)) {
                        MobclickAgent.onEvent(getApplicationContext(), "tab_Player");
                    } else if ("主播".equals(tag)) {
                        MobclickAgent.onEvent(getApplicationContext(), "tab_anchor");
                    }
                }
            }

            @Override
            public void b(TabLayout.e tab) {

            }

            @Override
            public void c(TabLayout.e tab) {

            }
        });
        viewPager.b(new ViewPager.e() {
            @Override
            public void a(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void b(int state) {

            }

            @Override
            public void a(int position) {
                // Same label-to-event mapping as the tab listener, keyed here by the adapter's
                // page title for the new position.
                String tag = pagerAdapter.getPageTitle(position).toString();
                if (!TextUtils.isEmpty(tag)) {
                    if ("动态".equals(tag)) {
                        MobclickAgent.onEvent(getApplicationContext(), "tab_Dynamic");
                    } else if ("战队".equals(tag)) {
                        MobclickAgent.onEvent(getApplicationContext(), "tab_Team");
                    } else if ("赛事".equals(tag)) {
                        MobclickAgent.onEvent(getApplicationContext(), "tab_Match");
                    } else if ("选手".equals(tag)) {
                        MobclickAgent.onEvent(getApplicationContext(), "tab_Player");
                    } else if ("主播".equals(tag)) {
                        MobclickAgent.onEvent(getApplicationContext(), "tab_anchor");
                    }
                }
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit hides results and enables the search button, so stale results never
                // stay under changed text.
                resultLayout.setVisibility(View.GONE);
                searchButton.setAlpha(1f);
                searchButton.setClickable(true);
                // Non-empty text shows suggestions and the delete button; empty text returns to
                // the guide panel.
                if(searchEditText.getText().toString().length() > 0) {
                    deleteButton.setVisibility(View.VISIBLE);
                    guideLayout.setVisibility(View.GONE);
                    suggestionList.setVisibility(View.VISIBLE);
                    filterKeywords(searchEditText.getText().toString(), keywords);
                } else {
                    deleteButton.setVisibility(View.GONE);
                    guideLayout.setVisibility(View.VISIBLE);
                    suggestionList.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        suggestionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggleSoftInput(view,false);
                // The keyword is saved before the broadcast so it is already stored when
                // REFRESH_ACTION goes out.
                AppPreferences.getInstance().putString(KEYWORD_KEY,keyAdapter.getKeyword(position));
                // setText fires the text watcher, which hides results and shows suggestions; the
                // visibility calls below must come after it to end on the result view.
                searchEditText.setText(keyAdapter.getKeyword(position));
                // Moves the cursor to the end of the inserted keyword.
                searchEditText.setSelection(searchEditText.getText().toString().length());
                sendRefreshBroadcast();
                guideLayout.setVisibility(View.GONE);
                suggestionList.setVisibility(View.GONE);
                resultLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Broadcasts REFRESH_ACTION with no extras; the keyword itself travels only through
     * AppPreferences.
     */
    private void sendRefreshBroadcast(){
        Intent intent = new Intent(REFRESH_ACTION);
        sendBroadcast(intent);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.search_back_btn){
            onBackPressed();
        }else if(id == R.id.search_text_btn){
            MobclickAgent.onEvent(getApplicationContext(), "searchBottons");
            String keyword = searchEditText.getText().toString();
            // An empty field falls back to defaultKey from the intent, which is both saved and
            // written into the field.
            if(TextUtils.isEmpty(keyword)){
                AppPreferences.getInstance().putString(KEYWORD_KEY,defaultKey);
                searchEditText.setText(defaultKey);
                searchEditText.setSelection(defaultKey.length());
            }else{
                AppPreferences.getInstance().putString(KEYWORD_KEY,keyword);
            }
            // As in the suggestion click, setText above re-triggers the watcher, so hiding the
            // keyboard and switching panels happen afterwards.
            sendRefreshBroadcast();
            toggleSoftInput(searchButton,false);
            guideLayout.setVisibility(View.GONE);
            suggestionList.setVisibility(View.GONE);
            resultLayout.setVisibility(View.VISIBLE);
        }else if(id == R.id.search_delete_btn){
            // Clearing the text runs the watcher's empty branch, which shows the guide panel and
            // hides suggestions.
            searchEditText.setText("");
            deleteButton.setVisibility(View.GONE);
            // Keeps the search button active so an empty field can still search with defaultKey.
            searchButton.setAlpha(1f);
            searchButton.setClickable(true);
        }
    }

    @Override
    public void onStart(int requestCode) {

    }

    @Override
    public void onSuccess(int requestCode, BaseBean object) {
        // Null responses and other request codes are ignored.
        if(object != null) {
            if (SEARCH_REQUEST_ID == requestCode) {
                try {
                    // A response of another type throws here and is caught below, leaving keywords
                    // as it was.
                    dataPackage = (SearchDataPackageBean) object;
                    // An empty or missing data list does not overwrite keywords, so an earlier
                    // list, or null, is kept.
                    if(dataPackage.getData() != null && dataPackage.getData().size() != 0){
                        keywords = dataPackage.getData();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onError(VolleyError volleyError, int requestCode) {

    }

    /**
     * Shows the keyboard for the given view after focusing it, or hides it using that view's
     * window token.
     */
    private void toggleSoftInput(View currentFocusView, boolean isShow){
        if(isShow){
            currentFocusView.requestFocus();
            inputMethodManager.showSoftInput(currentFocusView,InputMethodManager.SHOW_FORCED);
        }else{
            inputMethodManager.hideSoftInputFromWindow(currentFocusView.getWindowToken(),0);
        }
    }
}
