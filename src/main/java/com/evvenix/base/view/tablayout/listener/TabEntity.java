package com.evvenix.base.view.tablayout.listener;

import android.support.annotation.o;

/*
* tab实体抽象接口
* 继承该接口，实现抽象方法
* */
public interface TabEntity {


    String getTabTitle();

    @o
    int getTabSelectedIcon();

    @o
    int getTabUnselectedIcon();

    /**
     * Boxed Boolean, so an implementation may return null, and unboxing that throws.
     */
    Boolean isTabSelected();

}
