package com.evvenix.ui.widget.labelview;

import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

/**
 * The choices of one tab of a CommonLabelView: its items, in order, and what a tap on one does.
 */
public class FilterMenu {

    private List<MenuItem> items = new ArrayList<MenuItem>();
    private AdapterView.OnItemClickListener onItemClickListener;

    public List<MenuItem> getItems() {
        return items;
    }

    public void setItems(List<MenuItem> items) {
        this.items = items;
    }

    public AdapterView.OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * One choice: id and name, label the tab it belongs to; filter false for the "all" choice;
     * selected for the choice in force.
     */
    public static class MenuItem {
        private int id;
        private String name;
        private String label;
        private boolean filter;
        private boolean selected;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public boolean isFilter() {
            return filter;
        }

        public void setFilter(boolean filter) {
            this.filter = filter;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
