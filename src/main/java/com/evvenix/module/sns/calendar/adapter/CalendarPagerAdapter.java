/*
 * Serves every month from YearRange.MIN_YEAR to YearRange.MAX_YEAR to a ViewPager using only
 * pageCount shared month layouts, picked by position % pageCount. fillMonth fills a 6×7 grid from
 * CalendarState: it greys overflow days, styles today, and draws marks and reminders through
 * DayEventRenderer. The adapter holds the selection state: the selected day and index, plus the
 * selected cell's views. selectDate restores the previous cell's style and highlights the new one,
 * and selectPosition clamps the day when the user pages. Each cell gets a DayCell listener that
 * selects current-month days and notifies both listeners.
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
import com.evvenix.module.sns.calendar.adapter.index.MonthIndex;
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

public class CalendarPagerAdapter extends PagerAdapter {
	/**
	 * Number of month layouts shared by all pages. Page p uses views[p % pageCount].
	 */
	public static int pageCount = 5;
	public LinearLayout[] views;
	public Context context;
	/**
	 * Supplies the day grid for a month and normalizes year and month pairs in place.
	 */
	public CalendarState calendarUtils;
	/**
	 * Today's date, recorded once by initToday. The month is 0-based, as returned by
	 * Calendar.MONTH.
	 */
	public int currentYear = 0;
	public int currentDay = 0;
	public int currentMonth = 0;

	private Handler handler = new Handler();
	private OnCellClickListener mOnCellClickListener;
	private MonthIndex monthIndexer;
	private DateConverter dateDiffCalculator;
	private DayEventRenderer dayEventRenderer;

    /**
     * Day of month carried across pages. selectPosition lowers it when a month is shorter.
     */
    public int selectedDay;
    public int selectedIndex;

    /**
     * Whether the last selected date was today. applySelectionStyle uses it to give that cell
     * today's look back when another date is selected.
     */
    private boolean today = false;
    /**
     * Views of the currently highlighted cell, kept so the next selection can restore them.
     */
    public RelativeLayout selectedDayCell;
    public TextView selectedDayView;
    public ImageView selectedMarkerView;
    public TextView selectedNoteView;

	public CalendarPagerAdapter(Context context, CalendarState calendarUtils) {
		this.context = context;
		this.calendarUtils = calendarUtils;
		monthIndexer = new MonthIndex();
		dateDiffCalculator = new DateConverter();
		dayEventRenderer = new DayEventRenderer();

		// Layouts must exist before instantiateItem or selectDate touch views.
		createMonthViews();

	    initToday();
	}

	public void setCellClickListener(OnCellClickListener mOnCellClickListener) {
		this.mOnCellClickListener = mOnCellClickListener;
	}

	public MonthIndex getMonthIndexer() {
		return this.monthIndexer;
	}

	private void createMonthViews() {
		views = new LinearLayout[pageCount];
		for (int i = 0; i < pageCount; i++) {
			// Inflated without a parent. instantiateItem attaches them to the pager later.
			views[i] = (LinearLayout) View.inflate(context, R.layout.item_month, null);
		}
	}

	private void initToday(){
		final Calendar calendar = Calendar.getInstance();
        this.currentYear = calendar.get(Calendar.YEAR);
        int currMonth = calendar.get(Calendar.MONTH);
        this.currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        this.currentMonth = currMonth;

        this.selectedDay = currentDay;

        MonthInfo monthInfo = new MonthInfo(this.currentYear,
                currMonth);

        this.selectedIndex = monthInfo.getDayIndex(this.currentDay);
	}
	
	public void fillMonth(LinearLayout monthView, int year, int month, List<String> prevMonthEvents, List<String> currentMonthEvents, List<String> nextMonthEvents, List<String> prevMonthPushEvents, List<String> currentMonthPushEvents, List<String> nextMonthPushEvents) {
		// A 6×7 grid of day numbers that includes trailing days of the previous month and leading
		// days of the next.
		int[][] days = calendarUtils.getMonthGrid(year, month);

        int[] yearMonth1 = { year, month };
        // normalizeMonth rewrites the array in place to a valid year and month. The result feeds
        // MonthInfo and the today test.
        calendarUtils.normalizeMonth(yearMonth1);

        MonthInfo monthInfo = new MonthInfo(yearMonth1[0],
        		yearMonth1[1]);
        // Decides each cell's month below. Example: offset 3 and 30 days make indices 0–1 the
        // previous month, 2–31 the current month and 32–41 the next.
        int monthStartIndex = monthInfo.getFirstDayOffset();
        int monthDays = monthInfo.getDayCount();

        int calculateDiff = month / 12;
        // Year counted from YearRange.MIN_YEAR by whole twelves of month. Example: month 25 gives
        // MIN_YEAR + 2.
        int now_year=YearRange.MIN_YEAR+calculateDiff;

		for (int i = 0; i < 6; i++) {
			ViewGroup row = (ViewGroup) monthView.getChildAt(i);

			for (int j = 0; j < 7; j++) {
				ViewGroup iconView = (ViewGroup) row.getChildAt(j);
                iconView.setBackgroundResource(R.drawable.week_bg);
                // Child 5 is hidden on every cell except those in column 0.
                iconView.getChildAt(5).setVisibility(View.GONE);
                if(j==0)
                {
                	iconView.getChildAt(5).setVisibility(View.VISIBLE);
                }
				((TextView) iconView.getChildAt(0)).setText("" + days[i][j]);
				((TextView) iconView.getChildAt(1)).setTextColor(context.getResources().getColor(R.color.t_2));
				// The matching cell gets the today background when it is also the selected day,
				// otherwise the select background.
				if(currentYear == now_year && yearMonth1[1]==currentMonth && currentDay == days[i][j]){
					((TextView) iconView.getChildAt(0)).setTextColor(context.getResources().getColor(R.color.t_4));
						if(days[i][j]==this.selectedDay){
							iconView.setBackgroundResource(R.drawable.week_bg_today);
							((TextView) iconView.getChildAt(1)).setTextColor(context.getResources().getColor(R.color.t_4));
						}else{
                            iconView.setBackgroundResource(R.drawable.week_bg_select);
                        }
				}else{
					((TextView) iconView.getChildAt(0)).setTextColor(Color.BLACK);
				}

				// In the first row, numbers above 7 can only be the previous month's tail, so they
				// are greyed. Example: 29, 30, 31, 1… greys 29–31.
				if(i==0){
					if(days[i][j]>7){
						((TextView) iconView.getChildAt(0)).setTextColor(Color.parseColor("#d8d8d8"));
						iconView.setBackgroundResource(R.drawable.week_bg);
					}
				}
				// In the last two rows, numbers below 13 can only be the next month's start.
				// Example: 27…31, 1, 2 greys 1 and 2.
				if(i==5||i==4){
					if(days[i][j]<13){
						((TextView) iconView.getChildAt(0)).setTextColor(Color.parseColor("#d8d8d8"));
						iconView.setBackgroundResource(R.drawable.week_bg);
					}
				}

				int index = i * 7 + j;
				// A fresh listener replaces the old one on each of the 42 cells every time a month
				// is filled.
				CalendarCell ic = new DayCell(days[i][j], index);
                ((TextView) iconView.getChildAt(1)).setVisibility(View.GONE);
				int[] yearMonth;
				if (index < (monthStartIndex - 1)) {
					yearMonth = new int[] { year, month - 1 };
					calendarUtils.normalizeMonth(yearMonth);
                    ic.setType(CalendarCell.PREV_MONTH);
					if(prevMonthEvents != null){
						dayEventRenderer.renderMarks(iconView, prevMonthEvents, days[i][j]);
					}
					if (prevMonthPushEvents != null) {
						// An empty reminder list hides child 2. A null list leaves it as it was.
						if(prevMonthPushEvents.size()<=0){
							iconView.getChildAt(2).setVisibility(View.GONE);
						}
						
						// Reminders are drawn only for days from today on. The cell date is built
						// from the cell's own year, month and day.
						long iconTime = dateDiffCalculator.toUnixSeconds(yearMonth[0], yearMonth[1], days[i][j]);
						// Reminders for the previous month's cells are drawn when the cell date is
						// today or later. Next-month cells need a strictly later date.
						long currentTime = dateDiffCalculator.toUnixSeconds(currentYear, currentMonth, currentDay);
						if(currentTime <= iconTime){
							dayEventRenderer.renderReminders(iconView, prevMonthPushEvents, days[i][j], true);
						}
					}
				} else if (index >= (monthStartIndex + monthDays - 1)) {
					yearMonth = new int[] { year, month + 1 };
					calendarUtils.normalizeMonth(yearMonth);
                    ic.setType(CalendarCell.NEXT_MONTH);
					if(nextMonthEvents != null){
						dayEventRenderer.renderMarks(iconView, nextMonthEvents, days[i][j]);
					}
					if (nextMonthPushEvents != null) {
						if(nextMonthPushEvents.size()<=0){
							iconView.getChildAt(2).setVisibility(View.GONE);
						}
						
						long iconTime = dateDiffCalculator.toUnixSeconds(yearMonth[0], yearMonth[1], days[i][j]);
						long currentTime = dateDiffCalculator.toUnixSeconds(currentYear, currentMonth, currentDay);
						if(currentTime < iconTime){
							dayEventRenderer.renderReminders(iconView, nextMonthPushEvents, days[i][j], true);
						}
					}
				} else {
					yearMonth = new int[] { year, month };
					calendarUtils.normalizeMonth(yearMonth);
					ic.setType(CalendarCell.CURRENT_MONTH);
					if(currentMonthEvents != null){
						dayEventRenderer.renderMarks(iconView, currentMonthEvents, days[i][j]);
						if(days[i][j] == currentDay){
							((TextView) iconView.getChildAt(1)).setTextColor(context.getResources().getColor(R.color.t_4));
						}
					}
					if (currentMonthPushEvents != null) {
						if(currentMonthPushEvents.size()<=0){
							iconView.getChildAt(2).setVisibility(View.GONE);
						}

						// The current month passes false to renderReminders for today and true for
						// later days. Earlier days get no reminders.
						long iconTime = dateDiffCalculator.toUnixSeconds(now_year, yearMonth1[1], days[i][j]);
						long currentTime = dateDiffCalculator.toUnixSeconds(currentYear, currentMonth, currentDay);
						if(currentTime <= iconTime){
							if(iconTime == currentTime){
								dayEventRenderer.renderReminders(iconView, currentMonthPushEvents, days[i][j], false);
							}else{
								dayEventRenderer.renderReminders(iconView, currentMonthPushEvents, days[i][j], true);
							}
						}
					}
				}
				// Stores the normalized year and month, so the click reports the month the day
				// actually belongs to.
				ic.setYearMonth(yearMonth[0], yearMonth[1]);
				iconView.setOnClickListener(ic);
			}
		}
	}

    /**
     * First restores the previous cell, if any, to the normal style, or to today's style when that
     * cell was today. It then applies the selected style to the new cell. When nothing was
     * selected before, only the new cell is styled.
     */
    private void applySelectionStyle(TextView dayTextView, boolean todayWasSelected, RelativeLayout dayCell, ImageView markerView, TextView noteView) {
        if (selectedDayView != null) {

            selectedDayView.setTextColor(Color.BLACK);
            if(todayWasSelected){
                selectedDayView.setTextColor(context.getResources().getColor(R.color.t_4));
            }

            if (selectedDayCell != null){
                selectedDayCell.setBackgroundResource(R.drawable.week_bg);
                if(todayWasSelected){
                    selectedDayCell.setBackgroundResource(R.drawable.week_bg_select);
                }
            }

            if (selectedMarkerView != null){
                selectedMarkerView.setBackgroundResource(R.drawable.calendar_remind);
                if (todayWasSelected) {
                    selectedMarkerView.setBackgroundResource(R.drawable.calendar_remind_d);
                }
            }

            if(selectedNoteView != null){
                selectedNoteView.setTextColor(context.getResources().getColor(R.color.t_2));
                if(todayWasSelected) {
                    selectedNoteView.setTextColor(context.getResources().getColor(R.color.t_4));
                }
            }

        }
        dayTextView.setTextColor(context.getResources().getColor(R.color.t_4));
        dayCell.setBackgroundResource(R.drawable.week_bg_today);
        markerView.setBackgroundResource(R.drawable.calendar_remind_d);
        noteView.setTextColor(context.getResources().getColor(R.color.t_4));
    }

    /**
     * Returns year and month for the page plus the carried selectedDay. The day is not clamped
     * here; selectPosition does that.
     */
    public int[] getDateAt(int position) {
        int[] selectedDate = new int[3];

        int[] yearMonth = monthIndexer.toYearMonth(position);
        selectedDate[0] = yearMonth[0];
        selectedDate[1] = yearMonth[1];
        selectedDate[2] = this.selectedDay;

        return selectedDate;
    }


    public void selectDate(int year, int month, int day) {
        this.selectedDay = day;
        int index = monthIndexer.toMonthIndex(year, month);
        MonthInfo monthInfo = new MonthInfo(year, month);
        // Zero-based here, while initToday stores getDayIndex without subtracting 1.
        this.selectedIndex = monthInfo.getDayIndex(day) - 1;
        // Maps the day to a grid row and column. Example: offset 3, day 1 gives 2, so row 0,
        // column 2; day 10 gives 11, so row 1, column 4.
        int rem_selected = (monthInfo.getFirstDayOffset() + this.selectedDay - 2) , i = rem_selected / 7, j = rem_selected % 7;

        // Uses the same slot instantiateItem uses for a page whose position equals index.
        TextView dayTextView = ((TextView) ((ViewGroup) ((ViewGroup) views[index % views.length].getChildAt(i)).getChildAt(j)).getChildAt(0));
        RelativeLayout dayCell = ((RelativeLayout) ((ViewGroup) views[index % views.length].getChildAt(i)).getChildAt(j));
        ImageView markerView = (ImageView) ((ViewGroup) ((ViewGroup) views[index % views.length].getChildAt(i)).getChildAt(j)).getChildAt(2);
        TextView noteView = (TextView) ((ViewGroup) ((ViewGroup) views[index % views.length].getChildAt(i)).getChildAt(j)).getChildAt(1);
        // Must run before the fields below are overwritten and before today is recomputed, because
        // it restyles the previous cell using both.
        applySelectionStyle(dayTextView, this.today, dayCell, markerView, noteView);

        selectedDayCell = dayCell;
        selectedDayView = dayTextView;
        selectedMarkerView = markerView;
        selectedNoteView = noteView;

        // Recorded after styling so the next selection knows whether to give this cell today's
        // look back.
        if(this.currentYear == year && this.currentMonth == month && this.selectedDay == this.currentDay){
            this.today = true;
        }else{
            this.today = false;
        }
    }

    /**
     * Example: a selectedDay of 31 becomes 30 when paging to a 30-day month, and stays 30 after
     * returning to a 31-day month.
     */
    public void selectPosition(int position) {
        int[] yearMonth = monthIndexer.toYearMonth(position);
        MonthInfo monthInfo = new MonthInfo(yearMonth[0], yearMonth[1]);
        int monthDays = monthInfo.getDayCount();

        if(monthDays < this.selectedDay){
            this.selectedDay = monthDays;
        }

        this.selectDate(yearMonth[0], yearMonth[1], this.selectedDay);
    }

	@Override
	public int getCount() {
		// One page per month in the year range.
		return CalendarUtil.getMonthCount(YearRange.MIN_YEAR, YearRange.MAX_YEAR);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(View view, int position, Object object) {
		// Views are never removed here. instantiateItem detaches a shared layout before reusing
		// it.
		return;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The shared layout may still be attached from an earlier page. ViewGroup.addView throws
		// for a child that already has a parent, so it is removed first.
		if(views[position % views.length].getParent() != null){
			((ViewPager) container).removeView(views[position % views.length]);
		}

		((ViewPager) container).addView(views[position % views.length]);

		return views[position % views.length];
	}


    public OnDateSelectedListener dateSelectedListener;
    /**
     * An inner class so clicks can call selectDate and reach the adapter's listeners.
     */
    class DayCell extends CalendarCell {

		public DayCell(int day, int index) {
			super(day, index);
		}

		@Override
		public void onClick(View view) {
            NBSEventTraceEngine.onClickEventEnter(view, this);
            // Only current-month clicks change the selection. Clicks on the previous or next
            // month's days only notify the listeners.
            int type = this.getType();
			// when this day is in current month, select date
            if(type == CalendarCell.PREV_MONTH) {
            } else if (type == CalendarCell.CURRENT_MONTH) {
                selectDate(this.getYear(), this.getMonth(), this.getDay());
            }

			if (mOnCellClickListener != null) {
				mOnCellClickListener.onCellClick(view, this.getYear(), this.getMonth(), this.getDay());
			}

            if (dateSelectedListener != null){
                // This listener gets the cell's month plus one, while OnCellClickListener gets the
                // month as stored. Example: stored 2 arrives here as 3.
                dateSelectedListener.onDateSelected(this.getYear(), this.getMonth()+1, this.getDay(), type);
            }
            NBSEventTraceEngine.onClickEventExit();
		}

	}

    public void setOnDateSelectedListener(OnDateSelectedListener dateSelectedListener) {
        this.dateSelectedListener = dateSelectedListener;
    }

    /**
     * dayType is one of CalendarCell's PREV_MONTH, CURRENT_MONTH or NEXT_MONTH.
     */
    public interface OnDateSelectedListener{
        void onDateSelected(int year, int month, int day, int dayType);
    }
}
