package com.evvenix.module.sns.topic.callback;

import java.util.ArrayList;

/**
 * Told when an image is removed from the tool bar's image strip. urls is the strip's live list
 * after the removal; it may end with the add-image tile.
 */
public interface ToolBarImageClickListener {

    void onDelImageCountClick(ArrayList<String> urls);

}
