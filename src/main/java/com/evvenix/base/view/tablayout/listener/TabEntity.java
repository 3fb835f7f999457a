/*
 * Supplies a tab's title, its selected and unselected drawable resource ids, and a boxed Boolean
 * selected flag that may be null.
 */
package com.evvenix.base.view.tablayout.listener;

import android.support.annotation.DrawableRes;

/*
* tab实体抽象接口
* 继承该接口，实现抽象方法
* */
public interface TabEntity {


    String getTabTitle();

    @DrawableRes
    int getTabSelectedIcon();

    @DrawableRes
    int getTabUnselectedIcon();

    Boolean isTabSelected();

}
