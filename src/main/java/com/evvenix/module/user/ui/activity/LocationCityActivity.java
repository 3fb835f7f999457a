/*
 * Shows a city picker: cities parsed from a bundled JSON asset are sorted by English name and
 * shown in a sticky-header list, after a placeholder first row that the location callback later
 * renames to the located city. onCreate builds the views, loads the list and maps each initial to
 * its first row, then asks for coarse location permission. Location starts only when no permission
 * was rejected. The alphabet bar sends letter indexes through a Handler, which scrolls the list
 * using that map. Tapping a row returns the city name, plus latitude,longitude when both are
 * known, with result code 100, and finishes the page.
 */
package com.evvenix.module.user.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.evvenix.custom.widget.QuickAlphabeticBar;
import com.evvenix.module.user.R;
import com.evvenix.module.user.bean.CityBean;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.util.AppRestarter;
import com.evvenix.support.component.util.ToastUtil;
import com.evvenix.support.lib.stickylist.StickyListHeadersAdapter;
import com.evvenix.support.lib.stickylist.StickyListHeadersListView;
import com.evvenix.ui.BaseActivity;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class LocationCityActivity extends BaseActivity {

    /**
     * Indexed by the alphabet bar's message codes 0 to 25 in createHandler, so the order must stay
     * A through Z; for example code 2 looks up "C".
     */
    public static String[] LETTERS = new String[]{"A", "B", "C", "D", "E", "F",
            "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S",
            "T", "U", "V", "W", "X", "Y", "Z"};

    /**
     * Header text used for position 0 in place of that row's initial, because row 0 is the
     * placeholder that becomes the located city.
     */
    private static final String currentCityLabel = "当前城市";
    private QuickAlphabeticBar alphabeticBar;
    private Handler handler;
    private StickyListHeadersListView listView;

    private ViewGroup container;

    private CityAdapter adapter;

    private LocationClient locationClient;

    private BDLocationListener locationListener;

    /**
     * Maps an uppercase initial of an English name to the first list position that has it; rebuilt
     * by updateLetterIndex and read by the handler to jump to a letter.
     */
    private HashMap<String, Integer> letterPositions = new HashMap<String, Integer>();

    /**
     * Both stay 0 until a location arrives; onItemClick treats 0 in either as unknown and then
     * leaves out the gps extra.
     */
    private double latitude;
    private double longitude;
    private String cityName = "";
    /**
     * The adapter holds this same list object; index 0 is the placeholder added first in
     * loadCities and renamed in place by the location callback.
     */
    private ArrayList<CityBean> cityList = new ArrayList<CityBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.choose_city));
        setContentView(R.layout.activity_location_city);
        setActionBar();
        // Views, list and adapter are ready before location can start, because the location
        // callback writes into cityList.get(0) and notifies the adapter.
        initViews();
        String[] permissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION};
        // The answer comes back through onPermissionsResult with request code 0.
        checkPermissions(permissions, 0);
    }

    /**
     * 开始定位
     */
    private void startLocation() {
        // Built on the application context; onDestroy stops the client and unregisters this
        // listener.
        locationClient = new LocationClient(getApplicationContext());
        locationListener = new LocationReceiver();
        locationClient.registerLocationListener(locationListener);
        LocationClientOption locationOption = new LocationClientOption();
        locationOption.setProdName(getPackageName());
        locationOption.setOpenGps(true);
        locationOption.setPriority(2);
        // Full address detail is requested so that the result carries the city name
        // LocationReceiver reads.
        locationOption.setAddrType("all");
        locationOption.disableCache(false);
        locationClient.setLocOption(locationOption);
        locationClient.start();
    }

    @Override
    public void onPermissionsResult(int requestCode, List<String> permissionsGranted, List<String> permissionsRejected) {
        // Location starts only if no requested permission was rejected; otherwise a toast is shown
        // and the list still works, with the placeholder row left unnamed.
        if (permissionsRejected.isEmpty()) {
            startLocation();
        } else {
            ToastUtil.showToast(getApplicationContext(), "无定位访问权限");
        }
    }

    private void loadCities() {

        try {
            // Added before the sorted cities so it stays at position 0 whatever the sort gives;
            // the header for position 0 always shows currentCityLabel.
            cityList.add(new CityBean("0", "未知", "#"));
            String json = AppRestarter.readAssetFile(this, "area.json");
            // Read or parse failures are caught below and printed, leaving only the placeholder
            // row in the list.
            ArrayList<CityBean> allCities = (ArrayList<CityBean>) JSON.parseArray(json, CityBean.class);
            if (allCities != null && allCities.size() > 0) {
                // Sorting by English name, ignoring case, groups cities by initial; the sticky
                // headers and updateLetterIndex both depend on that grouping.
                Collections.sort(allCities, new CityComparator());
                cityList.addAll(allCities);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initViews() {
        alphabeticBar = (QuickAlphabeticBar) findViewById(R.id.location_fast_scroller);
        container = (ViewGroup) findViewById(R.id.location_container);
        // The handler must exist before it is passed to the alphabet bar on the next line.
        this.createHandler();
        alphabeticBar.setHandler(handler);
        alphabeticBar.setContainer(container);
        listView = (StickyListHeadersListView) findViewById(R.id.locationlist);
        loadCities();
        adapter = new CityAdapter(this, cityList);
        // Runs after the adapter is built because it walks the adapter's rows.
        updateLetterIndex();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);
    }

    @Override
    public void onDestroy() {
        // The null check covers the case where permission was rejected and location never started;
        // stopping and unregistering before super keeps callbacks from reaching a destroyed page.
        if (locationClient != null) {
            locationClient.stop();
            locationClient.unRegisterLocationListener(locationListener);
            locationClient = null;
        }
        super.onDestroy();
    }

    // 区域字母对应的顶部处理
    public void createHandler() {
        // The alphabet bar puts a letter index in msg.what; 0 to 25 selects LETTERS[what] and
        // other values are ignored. A letter with no city in the map has no entry, so the list
        // stays where it is.
        this.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == -1) {
                    // 抬起手指：列表已停在所选字母处，无需处理
                } else if (msg.what >= 0 && msg.what < 26) {
                    if (adapter == null) {
                        return;
                    }
                    // 滚动到该字母的第一项
                    if (letterPositions != null && letterPositions.get(LETTERS[msg.what]) != null) {
                        listView.setSelection(letterPositions.get(LETTERS[msg.what]));
                    }

                }
                super.handleMessage(msg);
            }
        };

    }

    /**
     * Walks every row in order and keeps only the first position per uppercase initial; with rows
     * [placeholder, Anshan, Beijing, Baoding], "B" maps to 2. Rows with a null or empty English
     * name are skipped.
     */
    public void updateLetterIndex() {

        if (letterPositions.size() > 0) {
            // Clearing first lets this be called again without stale positions from an earlier
            // list.
            letterPositions.clear();
        }
        for (int i = 0; i < adapter.getCount(); i++) {

            String name = adapter.getCity(i).getEnname();
            if (name != null && name.length() > 0) {
                String letter = name.substring(0, 1).toUpperCase();
                if ((letter.charAt(0) <= 'Z' || letter.charAt(0) >= 'A') && !letterPositions.containsKey(letter)) {
                    letterPositions.put(letter, i);
                }
            }

        }
    }

    /**
     * Adapter over the activity's shared city list that also serves as the row click listener, the
     * sticky header source and the section indexer.
     */
    private class CityAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, SectionIndexer,
            StickyListHeadersAdapter {

        private LayoutInflater inflater;
        private ArrayList<CityBean> cities;
        private ArrayList<String> sectionLetters;

        public CityAdapter(Context context, ArrayList<CityBean> items) {
            inflater = LayoutInflater.from(context);
            cities = items;
        }

        @Override
        public int getCount() {
            return cities.size();
        }

        @Override
        public Object getItem(int position) {
            return getCity(position);
        }

        public CityBean getCity(int position) {
            return cities.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View linearLayout, ViewGroup parent) {
            ItemHolder holder;
            // A recycled row already carries its holder in its tag, so only new rows are inflated
            // and looked up.
            if (linearLayout == null) {
                holder = new ItemHolder();
                linearLayout = this.inflater.inflate(R.layout.location_item, parent, false);
                holder.text = (TextView) linearLayout.findViewById(R.id.text);
                linearLayout.setTag(holder);
            } else {
                holder = (ItemHolder) linearLayout.getTag();
            }

            holder.text.setText(cities.get(position).getName());
            return linearLayout;
        }

        @Override
        public View getHeaderView(int position, View linearLayout, ViewGroup parent) {
            HeaderHolder holder;
            if (linearLayout == null) {
                holder = new HeaderHolder();
                linearLayout = this.inflater.inflate(R.layout.sticky_header, parent, false);
                holder.text = (TextView) linearLayout.findViewById(R.id.text);
                linearLayout.setTag(holder);
            } else {
                holder = (HeaderHolder) linearLayout.getTag();
            }

            // Header text is the English name's first character, uppercased, except that row 0
            // shows currentCityLabel.
            String headerText = "" + cities.get(position).getEnname().charAt(0);
            if (position == 0) {
                headerText = currentCityLabel;
            }
            holder.text.setText(headerText.toUpperCase());
            return linearLayout;
        }

        @Override
        public long getHeaderId(int position) {
            // return the first character of the city as ID because this is
            // what headers are based upon
            return cities.get(position).getEnname().charAt(0);
        }

        class HeaderHolder {
            TextView text;
        }

        class ItemHolder {
            TextView text;
        }

        @Override
        public int getPositionForSection(int section) {
            // Clamps the section into range, then returns the first row whose English name starts
            // with that section's letter, or 0 when none does.
            if (section >= sectionLetters.size()) {
                section = sectionLetters.size() - 1;
            } else if (section < 0) {
                section = 0;
            }
            char c = sectionLetters.get(section).charAt(0);
            for (int i = 0; i < cities.size(); i++) {
                if (c == cities.get(i).getEnname().charAt(0)) {
                    return i;
                }
            }
            return 0;

        }

        @Override
        public int getSectionForPosition(int position) {
            // Clamps the position to the list bounds; indexOf returns -1 when the row's initial is
            // not in sectionLetters.
            if (position >= cities.size()) {
                position = cities.size() - 1;
            } else if (position < 0) {
                position = 0;
            }
            return sectionLetters.indexOf("" + cities.get(position).getEnname().charAt(0));
        }

        @Override
        public Object[] getSections() {
            return sectionLetters.toArray(new String[sectionLetters.size()]);
        }

        public void clearAll() {
            cities.clear();
            sectionLetters.clear();
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The trace enter and exit calls bracket the click handling.
            NBSEventTraceEngine.onItemClickEnter(view, position, this);
            Intent intent = new Intent();
            intent.putExtra("city", getCity(position).getName());
            // The coordinates are added only when both are nonzero, formatted as
            // "latitude,longitude", for example "39.9,116.4".
            if (latitude != 0 && longitude != 0) {
                intent.putExtra("gps", latitude + "," + longitude);
            }
            // The caller receives result code 100 with the "city" extra and, when known, the "gps"
            // extra.
            LocationCityActivity.this.setResult(100, intent);
            LocationCityActivity.this.finish();
            NBSEventTraceEngine.onItemClickExit();
        }
    }

    public class LocationReceiver implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                cityName = location.getCity();
                // Only a non-empty city name renames the placeholder row and stops the client;
                // without one the client keeps running and later callbacks try again.
                if (!TextUtils.isEmpty(cityName)) {
                    cityList.get(0).setName(cityName);
                    adapter.notifyDataSetChanged();
                    // locationClient is null after onDestroy, so this guards a callback that
                    // arrives late.
                    if (locationClient != null) {
                        locationClient.stop();
                    }
                }
            }
        }

        public void handleLocation(BDLocation location) {
        }
    }

    public class CityComparator implements Comparator {

        @Override
        public int compare(Object object1, Object object2) {
            // Raw Comparator, so every element compared must be a CityBean or the cast throws.
            return compareByName((CityBean) object1, (CityBean) object2);
        }

        public int compareByName(CityBean city1, CityBean city2) {
            return city1.getEnname().compareToIgnoreCase(city2.getEnname());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar home button closes the page through ActivityLauncher; every other
                // item goes to the base class.
                ActivityLauncher.finishActivity(this);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

}
