/*
 * Keeps two maps keyed by the same tab label: menus holds each tab's FilterMenu and tabs holds the
 * TextView shown for it. setMenus rebuilds both maps and the row together. A tab tap calls
 * showMenu, which reads that label's current menu, so a menu swapped in by updateMenu is used from
 * the next tap on. The single popup field holds whichever list is open, so dismissPopup closes it
 * from inside or outside the view.
 */
package com.evvenix.ui.widget.labelview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A row of filter tabs, one per menu, in the order given. A tap on a tab drops down its menu's
 * choices; a tap on a choice marks it, shows it on the tab (the tab's own label for a choice that
 * filters nothing), closes the list and hands the tap on to the menu's listener.
 */
public class CommonLabelView extends LinearLayout {

    public static final int TYPE_DEFAULT = 0;

    private final LinkedHashMap<String, FilterMenu> menus = new LinkedHashMap<String, FilterMenu>();
    private final LinkedHashMap<String, TextView> tabs = new LinkedHashMap<String, TextView>();
    private PopupWindow popup;

    public CommonLabelView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public CommonLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Clears both maps and all child views first, so tabs from an earlier call never remain; the
     * map's insertion order becomes the left-to-right tab order.
     */
    public void setMenus(LinkedHashMap<String, FilterMenu> menus, int type) {
        removeAllViews();
        this.menus.clear();
        tabs.clear();
        for (Map.Entry<String, FilterMenu> entry : menus.entrySet()) {
            final String label = entry.getKey();
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            // These paddings are raw pixels, not density-scaled units.
            tab.setPadding(0, 24, 0, 24);
            tab.setText(label);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMenu(label, v);
                }
            });
            // Zero width with weight 1 gives every tab an equal share of the row: three tabs on a
            // 900 px row get 300 px each.
            addView(tab, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            tabs.put(label, tab);
            this.menus.put(label, entry.getValue());
        }
    }

    /**
     * Puts a new menu under a tab, keeping the tab's place.
     */
    public void updateMenu(String label, FilterMenu menu) {
        // A label with no tab is ignored, so this can never add a menu without a tab; the tab's
        // text stays as it is.
        if (tabs.containsKey(label)) {
            menus.put(label, menu);
        }
    }

    public void dismissPopup() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    private void showMenu(final String label, View anchor) {
        // Closing any open list first keeps at most one popup showing.
        dismissPopup();
        final FilterMenu menu = menus.get(label);
        if (menu == null) {
            return;
        }
        final List<FilterMenu.MenuItem> items = menu.getItems();
        List<String> names = new ArrayList<String>();
        for (FilterMenu.MenuItem item : items) {
            names.add(item.getName());
        }
        ListView list = new ListView(getContext());
        list.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks only the tapped item as selected; positions line up with items because
                // names was built in the same order.
                for (int i = 0; i < items.size(); i++) {
                    items.get(i).setSelected(i == position);
                }
                FilterMenu.MenuItem chosen = items.get(position);
                // For tab "Game", a choice "All" with filter false shows "Game" again, while a
                // choice "Dota" with filter true shows "Dota".
                tabs.get(label).setText(chosen.isFilter() ? chosen.getName() : label);
                dismissPopup();
                if (menu.getOnItemClickListener() != null) {
                    menu.getOnItemClickListener().onItemClick(parent, view, position, id);
                }
            }
        });
        list.setBackgroundColor(0xFFFFFFFF);
        // The popup is as wide as the whole row and drops below the row rather than below the
        // tapped tab.
        popup = new PopupWindow(list, getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(0));
        popup.setOutsideTouchable(true);
        popup.showAsDropDown(this);
    }
}
