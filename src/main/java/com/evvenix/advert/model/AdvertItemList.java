package com.evvenix.advert.model;

import java.util.List;

/**
 * The cached adverts of a place (AdvertCache), oldest first.
 */
public class AdvertItemList {

    private List<AdvertPair> items;

    public List<AdvertPair> getItems() {
        return items;
    }

    public void setItems(List<AdvertPair> items) {
        this.items = items;
    }
}
