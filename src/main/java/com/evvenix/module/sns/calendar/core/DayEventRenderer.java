/*
 * Shows or hides a calendar cell's match text and reminder icon from a list of day numbers given
 * as text. Both render methods share containsDay, which parses each entry and compares it with the
 * cell's day.
 */
package com.evvenix.module.sns.calendar.core;

import android.view.View;
import android.view.ViewGroup;

import com.evvenix.module.sns.R;

import java.util.List;

/**
 * 在月视图或周视图的日期格子上标出当天有没有赛事, 有没有已设提醒的赛事.
 * 格子的子视图: 0 日期数字, 1 赛事说明文字, 2 提醒图标.
 * 列表里是当月有赛事(或有提醒)的日子, 如 "3", "15"; 按数值比较, "05" 也算5号.
 */
public class DayEventRenderer {

    /**
     * 当天有赛事时显示说明文字(子视图1)
     */
    public void renderMarks(ViewGroup cell, List<String> days, int day) {
        // getChildAt gives null when the cell has fewer children, so a cell without this child is
        // left unchanged.
        View markView = cell.getChildAt(1);
        if (markView == null) {
            return;
        }
        markView.setVisibility(containsDay(days, day) ? View.VISIBLE : View.GONE);
    }

    /**
     * 当天有已设提醒的赛事时显示提醒图标(子视图2). plain 为 false 时(今天的格子)用高亮的图标.
     */
    public void renderReminders(ViewGroup cell, List<String> days, int day, boolean plain) {
        View remindView = cell.getChildAt(2);
        if (remindView == null) {
            return;
        }
        if (containsDay(days, day)) {
            remindView.setBackgroundResource(plain ? R.drawable.calendar_remind : R.drawable.calendar_remind_d);
            remindView.setVisibility(View.VISIBLE);
        } else {
            remindView.setVisibility(View.GONE);
        }
    }

    /**
     * Scans the whole list for each cell and skips null entries and entries that do not parse;
     * trim lets " 7" match 7.
     */
    private boolean containsDay(List<String> days, int day) {
        if (days == null) {
            return false;
        }
        for (String item : days) {
            if (item == null) {
                continue;
            }
            try {
                if (Integer.parseInt(item.trim()) == day) {
                    return true;
                }
            } catch (NumberFormatException e) {
                // 不是数字的项忽略
            }
        }
        return false;
    }
}
