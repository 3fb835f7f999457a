package com.evvenix.base;

/**
 * Tracks whether a full-screen advert is covering the current screen. While it is, screens hold
 * back work that should follow the advert (MainActivity's report); BaseActivity.advertShowFinsh
 * marks the end.
 */
public class AdvertController {

    private volatile boolean advertShowing = false;

    public boolean isAdvertShowing() {
        return advertShowing;
    }

    public void setAdvertShowing(boolean advertShowing) {
        this.advertShowing = advertShowing;
    }
}
