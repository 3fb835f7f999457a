/*
 * Supplies a TabHost with a new blank View for each tab tag, built from the context given at
 * construction, so tabs show no content.
 */
package com.evvenix.corelib.ui;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

public class EmptyTabContentFactory implements TabHost.TabContentFactory {
    private Context context;

    public EmptyTabContentFactory(Context context){
        this.context = context;
    }
    @Override
    public View createTabContent(String tag) {
        return new View(context);
    }
}
