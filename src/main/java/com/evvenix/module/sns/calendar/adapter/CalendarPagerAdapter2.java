/*
 * Drives a ViewPager of week rows, where page p is the p-th week counted from the week holding the
 * start of MIN_YEAR. Five inflated row views are reused in turn, chosen by page modulo five.
 * instantiateItem attaches a row, and bindWeek fills its seven cells with day numbers, marks and
 * reminders and gives each cell a click listener that carries its real year and month. A click
 * goes through selectDate, which moves the highlight and then calls the two optional listeners.
 * The selected column (selectedRowIndex) and the views of the previously highlighted cell are
 * state shared by selectDate, highlightSelected and selectPage.
 */
package com.evvenix.module.sns.calendar.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvenix.module.sns.R;
import com.evvenix.module.sns.calendar.CalendarFragment;
import com.evvenix.module.sns.calendar.adapter.index.DayOffsetConverter;
import com.evvenix.module.sns.calendar.adapter.index.YearRange;
import com.evvenix.module.sns.calendar.core.CalendarState;
import com.evvenix.module.sns.calendar.core.CalendarUtil;
import com.evvenix.module.sns.calendar.core.DayEventRenderer;
import com.evvenix.module.sns.calendar.core.MonthInfo;
import com.evvenix.module.sns.calendar.selection.CalendarCell;
import com.evvenix.module.sns.calendar.selection.OnCellClickListener;
import com.evvenix.module.sns.calendar.util.DateConverter;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.Calendar;
import java.util.List;

public class CalendarPagerAdapter2 extends PagerAdapter {
    /**
     * Notified after selectDate with the cell's year, 0-based month and day.
     */
    private OnCellClickListener clickCallback;
    /**
     * Number of row views inflated; pages share them through page % weekRowCount, so changing it
     * changes which pages share a row.
     */
    public static int weekRowCount = 5;//周行数
    /**
     * Day of month of the device date, set by initToday from the constructor.
     */
    public int today = 0;//当前天
    public int currentYear = 0;//当前年
    /**
     * Month as Calendar.MONTH gives it, 0-based; it is passed with +1 wherever DateConverter is
     * called.
     */
    public int currentMonth = 0;//当前月
    private DayOffsetConverter offsetConverter;//日期和索引转化类
    /**
     * Day of month last passed to selectDate; bindWeek uses it to choose between the today and the
     * select background for today's cell.
     */
    public int selectedDay;
    public CalendarState dateUtil;//日历工具
    private DateConverter dateConverter;
    private DayEventRenderer dayEventRenderer;
    public LinearLayout[] weekViews;
    /**
     * Zero-based column (0 to 6) of the selected day inside a week row, used both to find the cell
     * to highlight and to pick which day of a new page selectPage selects.
     */
    public int selectedRowIndex;//选中日期在一周中的位置
    /**
     * These four references point to the views of the currently highlighted cell, so
     * highlightSelected can restore them when another day is chosen; they are null until the first
     * selectDate.
     */
    public TextView selectedDayText;//选中日期
    public RelativeLayout selectedCell;
    public ImageView selectedRemindIcon;
    public TextView selectedLabel;

    public Context context;
    public OnDateSelectedListener dateListener;
    private Handler handler = new Handler();
    /**
     * Whether the highlighted cell is today; selectDate reads it before updating it, so the old
     * cell is restored with the today style.
     */
    public boolean isTodaySelected = false;


    public CalendarPagerAdapter2(Context context, CalendarState calendarState, CalendarFragment calendarFragment) {
        this.context = context;
        dateUtil = calendarState;
        offsetConverter = new DayOffsetConverter();
        dateConverter = new DateConverter();
        dayEventRenderer = new DayEventRenderer();

        createWeekViews();
        // Leaves selectedRowIndex on today's column, so a selectPage before any click picks that
        // column on the new page.
        initToday();
    }

    public void setClickCallback(OnCellClickListener callback) {
        this.clickCallback = callback;
    }

    public DayOffsetConverter getOffsetConverter() {
        return offsetConverter;
    }

    private void createWeekViews() {
        this.weekViews = new LinearLayout[weekRowCount];
        for (int i = 0; i < weekRowCount; i++) {
            // Inflated without a parent; instantiateItem attaches them to the pager.
            this.weekViews[i] = (LinearLayout) View.inflate(context, R.layout.item_week, null);
        }
    }

    /**
     * 初始化今天
     */
    private void initToday() {
        Calendar today = Calendar.getInstance();
        currentYear = today.get(Calendar.YEAR);
        currentMonth = today.get(Calendar.MONTH);
        this.today = today.get(Calendar.DATE);
        computeSelectedRow(currentYear, currentMonth, this.today);
    }

    public void computeSelectedRow(int year, int month, int day) {
        // The value from MonthInfo.getDayOfWeek minus one serves as a child index into a row's
        // seven cells.
        this.selectedRowIndex = new MonthInfo(year, month).getDayOfWeek(day) - 1;
    }

    public void setSelectedRowIndex(int selectedRowIndex) {
        this.selectedRowIndex = selectedRowIndex;
    }

    /**
     * Returns the date in the selected column of the given page, so paging keeps the same column
     * selected.
     */
    public int[] getDatesOfPage(int page) {
        return getWeekDates(page, selectedRowIndex);
    }

    /**
     * 根据页数和周中位置算出年月日
     */
    public int[] getWeekDates(int page, int index) {
        // Day count from the start of January of MIN_YEAR, the same start value as
        // DayOffsetConverter.pageToDate; after normalizeDate the triple is the date in the last
        // cell (index 6) of the page.
        int day = page * 7 + 8 - dateUtil.getMonthInfo(YearRange.MIN_YEAR, 0).getFirstDayOffset();
        int[] yearmonthday = new int[]{YearRange.MIN_YEAR, 0, day};//设置初始的年月日
        dateUtil.normalizeDate(yearmonthday);//规范日期
        // Counts back from the last cell: index 6 keeps the day, index 0 goes back six days.
        day = yearmonthday[2] + index - 6;
        // A result of zero or less lies in the previous month; e.g. last-cell day 3 with index 1
        // gives -2, and with a 31-day previous month the day becomes 29.
        if (day <= 0) {
            int[] yearmonthInt = new int[]{yearmonthday[0], yearmonthday[1] - 1};
            // The month handed to normalizeMonth is -1 when the anchor is in January.
            dateUtil.normalizeMonth(yearmonthInt);
            day = dateUtil.getMonthInfo(yearmonthInt[0], yearmonthInt[1]).getDayCount() + day;
            yearmonthday[0] = yearmonthInt[0];
            yearmonthday[1] = yearmonthInt[1];
        }
        yearmonthday[2] = day;
        return yearmonthday;
    }

    /**
     * 绑定一周
     */
    public void bindWeek(LinearLayout week_container, int year, int month_of_year, int day_of_month, List<String> pMarks, List<String> aMarks, List<String> nMarks, List<String> last, List<String> current, List<String> next) {
        //获取一周的天集合
        int[] dates = dateUtil.getWeekDays(year, month_of_year, day_of_month);
        //规范日期
        int[] yearmonthday = new int[]{year, month_of_year, day_of_month};
        // The year and month of the input date come from this normalised triple, while the cell
        // day numbers come separately from getWeekDays.
        dateUtil.normalizeDate(yearmonthday);
        //跨月份
        boolean posmonth = dates[0] > dates[6];
        // posmonth is true when the week wraps into a new month, e.g. 29 30 31 1 2 3 4, where the
        // first number is larger than the last.
        for (int i = 0; i < 7; i++) {
            //获取日期本身容器
            ViewGroup celli = (ViewGroup) week_container.getChildAt(i);
            //隐藏提示
            celli.getChildAt(5).setVisibility(View.GONE);
            // Child 0 holds the day number, child 1 a description text and child 2 an icon; child
            // 5 is shown only in the first cell.
            if (i == 0)
                celli.getChildAt(5).setVisibility(View.VISIBLE);
            //设置天
            ((TextView) celli.getChildAt(0)).setText(dates[i] + "");
            // Each cell is reset first because rows are reused by other pages and keep the styling
            // of earlier binds.
            celli.setBackgroundResource(R.drawable.week_bg);//取消日期选中效果
            ((TextView) celli.getChildAt(1)).setTextColor(context.getResources()//设置描述文字颜色
                    .getColor(R.color.t_2));
            //判断如果是今天
            if (yearmonthday[0] == currentYear && currentMonth == yearmonthday[1] && today == dates[i]) {
                ((TextView) celli.getChildAt(0)).setTextColor(context.getResources().getColor(R.color.t_4));
                // Today's cell gets the today background only when it is also the selected day,
                // otherwise the select background.
                if (dates[i] == selectedDay) {
                    celli.setBackgroundResource(R.drawable.week_bg_today);
                    ((TextView) celli.getChildAt(1)).setTextColor(context.getResources()
                            .getColor(R.color.t_4));
                } else {
                    celli.setBackgroundResource(R.drawable.week_bg_select);//背景为选择背景
                }
            } else {
                ((TextView) celli.getChildAt(0)).setTextColor(Color.BLACK);
            }
            //隐藏其他视图
            ((TextView) celli.getChildAt(1)).setVisibility(View.GONE);
            celli.getChildAt(2).setVisibility(View.GONE);
            //设置点击事件
            CalendarCell clicki = new DayClickListener(dates[i], i);

            //判断跨月
            if (dates[6] >= dates[i]) {//没有跨月
                // dates[6] >= dates[i] holds for every cell of a week that does not wrap and for
                // the cells after the wrap; these use aMarks, and cells before the wrap use
                // pMarks.
                if (aMarks != null && aMarks.indexOf(dates[i] + "") >= 0) {
                    ((TextView) celli.getChildAt(1)).setVisibility(TextView.VISIBLE);
                    if (dates[i] == today) {
                        ((TextView) celli.getChildAt(1)).setTextColor(context.getResources().getColor(R.color.t_4));
                    }
                }

            } else if (pMarks != null) {//有跨月

                dayEventRenderer.renderMarks(celli, pMarks, dates[i]);
            }
            //设置为黑色
            if (currentYear == 2013)
                ((TextView) celli.getChildAt(0)).setTextColor(Color.BLACK);
            //设置文本状态
            int[] yearmonthStruct = null;
            // In a wrapping week the anchor day decides which cells belong to its month: an anchor
            // above 15 lies in the earlier month, so cells above 15 get type 1 and the rest the
            // next month with type 2. An anchor of 15 or less lies in the later month, so cells
            // below 15 get type 1 and the rest the previous month with type 0. E.g. anchor 30 in
            // the week 27..31, 1, 2 gives 27 to 31 type 1 and 1, 2 type 2.
            if (posmonth) {
                if (yearmonthday[2] > 15) {//日期大于15
                    if (dates[i] > 15) {//示例日期大于15
                        yearmonthStruct = new int[]{yearmonthday[0], yearmonthday[1]};
                        clicki.setType(1);
                        if (last != null) {
                            //是否有事件
                            if (last.size() <= 0)
                                celli.getChildAt(2).setVisibility(View.GONE);
                            // DateConverter takes 1-based months, hence the +1; reminders are
                            // drawn only when today is not after the cell's date.
                            long toDay = dateConverter.toUnixSeconds(yearmonthday[0], yearmonthday[1] + 1, dates[i]);
                            long currentDay = dateConverter.toUnixSeconds(currentYear, currentMonth + 1, today);
                            if (currentDay <= toDay) {
                                dayEventRenderer.renderReminders(celli, last, dates[i], true);
                            }
                        }

                    } else {//实例日期不大于15
                        // month + 1 is 12 when the anchor is in December, so it goes through
                        // normalizeMonth.
                        yearmonthStruct = new int[]{yearmonthday[0], yearmonthday[1] + 1};
                        dateUtil.normalizeMonth(yearmonthStruct);
                        clicki.setType(2);
                        if (current != null) {
                            // This branch compares month numbers only, without year or day.
                            if (currentMonth + 1 <= yearmonthday[1] + 1) {
                                // The last renderReminders argument is false only for today's
                                // cell.
                                if (dates[i] == today)
                                    dayEventRenderer.renderReminders(celli, current, dates[i], false);
                                else
                                    dayEventRenderer.renderReminders(celli, current, dates[i], true);
                            }
                        }
                    }
                } else {//实际日期为1-15天
                    if (dates[i] < 15) {//示例天小于15
                        yearmonthStruct = new int[]{yearmonthday[0], yearmonthday[1]};
                        clicki.setType(1);
                        if (next != null) {
                            if (next.size() <= 0)
                                celli.getChildAt(2).setVisibility(View.GONE);
                            long toDay = dateConverter.toUnixSeconds(yearmonthday[0], yearmonthday[1] + 1, dates[i]);
                            long currentDay = dateConverter.toUnixSeconds(currentYear, currentMonth + 1, today);
                            if (currentDay <= toDay) {
                                dayEventRenderer.renderReminders(celli, next, dates[i], true);
                            }

                        }
                    } else {//实例天数不小于15
                        // The previous month's year and month serve both as the click target and
                        // for the reminder date.
                        yearmonthStruct = new int[]{yearmonthday[0], yearmonthday[1] - 1};
                        dateUtil.normalizeMonth(yearmonthStruct);
                        clicki.setType(0);
                        if (current != null) {
                            long toDay = dateConverter.toUnixSeconds(yearmonthStruct[0], yearmonthStruct[1] + 1, dates[i]);
                            long currentDay = dateConverter.toUnixSeconds(currentYear, currentMonth + 1, today);
                            if (currentDay <= toDay) {
                                if (dates[i] == today)
                                    dayEventRenderer.renderReminders(celli, current, dates[i], false);
                                else
                                    dayEventRenderer.renderReminders(celli, current, dates[i], true);
                            }
                        }
                    }
                }
            } else {
                // A week inside one month: each cell takes the anchor's year and month with type
                // 1.
                if (current != null) {
                    long toDay = dateConverter.toUnixSeconds(yearmonthday[0], yearmonthday[1] + 1, dates[i]);
                    long currentDay = dateConverter.toUnixSeconds(currentYear, currentMonth + 1, today);
                    if (currentDay <= toDay) {
                        if (dates[i] == today)
                            dayEventRenderer.renderReminders(celli, current, dates[i], false);
                        else
                            dayEventRenderer.renderReminders(celli, current, dates[i], true);
                    }

                }
                yearmonthStruct = new int[]{yearmonthday[0], yearmonthday[1]};
                clicki.setType(1);
            }
            //设置真实年月
            clicki.setYearMonth(yearmonthStruct[0], yearmonthStruct[1]);
            //设置点事件
            celli.setOnClickListener(clicki);

        }
    }

    //选择日子  设置颜色
    public void selectDate(int currentYear, int currentMonth, int currentDay) {
        // Stored so a later bindWeek can give this day the today background when it is today.
        selectedDay = currentDay;//设置选择日子
        //计算当天在一周中的位置
        computeSelectedRow(currentYear, currentMonth, currentDay);
        //页
        int page = offsetConverter.toPageIndex(currentYear, currentMonth, currentDay);
        //一周中某一天
        TextView tv_dayNumber = (TextView) (((ViewGroup) (weekViews[page % weekViews.length]).getChildAt(selectedRowIndex)).getChildAt(0));
        RelativeLayout selectDayNumber = (RelativeLayout) (((ViewGroup) (weekViews[page % weekViews.length]).getChildAt(selectedRowIndex)));
        TextView selectDayDesc = (TextView) (((ViewGroup) (weekViews[page % weekViews.length]).getChildAt(selectedRowIndex)).getChildAt(1));
        ImageView selectRemindIcon = (ImageView) (((ViewGroup) (weekViews[page % weekViews.length]).getChildAt(selectedRowIndex)).getChildAt(2));
        // isTodaySelected still describes the previous selection here, so the old cell is restored
        // with the right style.
        highlightSelected(tv_dayNumber, isTodaySelected, selectDayNumber, selectRemindIcon, selectDayDesc);
        //本轮选择的视图设置为旧视图
        selectedCell = selectDayNumber;
        // Kept so the next selectDate can undo this highlight.
        selectedDayText = tv_dayNumber;
        selectedLabel = selectDayDesc;
        selectedRemindIcon = selectRemindIcon;
        //判断所选日期是否为今天
        if (this.currentYear == currentYear && this.currentMonth == currentMonth && currentDay == this.today) {
            isTodaySelected = true;
        } else {
            isTodaySelected = false;
        }

    }

    /**
     * Restores the previous cell to normal colours, or to today's colours when t is true, then
     * gives the new cell the selected style; if both are the same cell, the new style wins because
     * it is applied last.
     */
    private void highlightSelected(TextView tv_dayNumber, boolean t, RelativeLayout selectDayNumber, ImageView selectRemindIcon, TextView selectDayDesc) {
        if (selectedDayText != null) {
            selectedDayText.setTextColor(Color.BLACK);
            if (t) {
                selectedDayText.setTextColor(context.getResources().getColor(R.color.t_4));
            }
            if (selectedCell != null) {
                selectedCell.setBackgroundResource(R.drawable.week_bg);
                if (t) {
                    selectedCell.setBackgroundResource(R.drawable.week_bg_select);
                }
            }
            if (selectedRemindIcon != null) {
                selectedRemindIcon.setBackgroundResource(R.drawable.calendar_remind);
                if (t) {
                    selectedRemindIcon.setBackgroundResource(R.drawable.calendar_remind_d);
                }
            }
            if (selectedLabel != null) {
                selectedLabel.setTextColor(context.getResources().getColor(R.color.t_2));
                if (t) {
                    selectedLabel.setTextColor(context.getResources().getColor(R.color.t_4));
                }
            }

        }
        tv_dayNumber.setTextColor(context.getResources().getColor(R.color.t_4));
        selectDayNumber.setBackgroundResource(R.drawable.week_bg_today);
        selectRemindIcon.setBackgroundResource(R.drawable.calendar_remind_d);
        selectDayDesc.setTextColor(context.getResources().getColor(R.color.t_4));
    }

    /**
     * 选择页面
     *
     * @param page 页面
     */
    public void selectPage(int page) {
        // Selects the day in the current column of the new page.
        int[] dates = getDatesOfPage(page);
        selectDate(dates[0], dates[1], dates[2]);
    }

    /**
     * 返回页面总数
     */
    @Override
    public int getCount() {
        // One page per week between the two year bounds.
        return CalendarUtil.getWeekCount(YearRange.MIN_YEAR, YearRange.MAX_YEAR);
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // instantiateItem returns the row view itself as the key.
        return arg0 == arg1;
    }

    /**
     * Rows are left attached here; instantiateItem detaches a row before reusing it.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
    }

    /**
     * 初始化page
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // 视图已有父容器时先移除
        if (weekViews[position % weekViews.length].getParent() != null) {
            ((ViewPager) container).removeView(weekViews[position % weekViews.length]);
        }
        ((ViewPager) container).addView(weekViews[position % weekViews.length]);
        // The row may still be attached for a page five positions away, which is why it is removed
        // above before addView, since addView fails for a view that already has a parent.
        return weekViews[position % weekViews.length];
    }

    public void setDateListener(OnDateSelectedListener dateListener) {
        this.dateListener = dateListener;
    }

    public interface OnDateSelectedListener {
        /**
         * Receives a 1-based month, unlike OnCellClickListener, which gets the 0-based one.
         */
        abstract void onDateSelected(int year, int monthOfYear, int dayOfMonth);
    }

    /**
     * One per cell; bindWeek sets its type and its real year and month.
     */
    class DayClickListener extends CalendarCell {
        public DayClickListener(int day, int type) {
            super(day, type);
        }

        @Override
        public void onClick(View v) {
            // The tracing engine's enter and exit calls bracket the handler.
            NBSEventTraceEngine.onClickEventEnter(v, this);
            //调用选择体
            selectDate(this.getYear(), this.getMonth(), this.getDay());
            // selectDate has already moved the highlight when the listeners run.
            if (clickCallback != null) {
                clickCallback.onCellClick(v, this.getYear(), this.getMonth(), this.getDay());
            }
            if (dateListener != null) {
                dateListener.onDateSelected(this.getYear(), this.getMonth() + 1, this.getDay());
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    }
}
