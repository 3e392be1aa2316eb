/*
 * Builds a six-row, seven-column month grid of attendance days for AttenCalActivity, which must be
 * the Context passed in. The constructor fixes the shown year and month, the weekday of its 1st
 * and today's date. getView then maps each of the 42 cell positions to a day number by shifting by
 * that weekday, finds the day's record in the shared list through getAttenData, and shows either a
 * holiday label or one status marker. Each cell that holds a day gets a click listener that opens
 * AttenDetailsActivity. The extras come from the record when one is found, or from setNoData (the
 * activity's account and a state of -1) when none is. Cells before the 1st or after the last day
 * get no day number and no listener.
 */
package com.lannovik.acsp.software.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.punch.AttenCalActivity;
import com.lannovik.acsp.software.punch.AttenDetailsActivity;
import com.lannovik.acsp.software.util.AppUtil;
import com.lannovik.acsp.software.util.DateUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * One adapter serves one month: year, month, endday and dayofweek are computed only in the
 * constructor, so showing another month needs a new adapter built from a Calendar set to that
 * month.
 */
public class AttenGridDayAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Calendar the adapter was built from; only its YEAR and MONTH are read, once, in the
	 * constructor, so changing this public field later does not move the grid.
	 */
	public Calendar cal;
	/**
	 * Sized 42 so that getCount gives six weeks of seven cells, which fits any month. For example,
	 * a 31-day month starting on Saturday fills cells 6 to 36.
	 */
	public String[] days;
	private int firstday;
	/**
	 * Number of days in the shown month; together with the weekday offset it fixes the last filled
	 * cell, which is endday + dayofweek - 2.
	 */
	private int endday;
	/**
	 * Length of the month before the shown one, computed in the constructor.
	 */
	private int lastendday;
	/**
	 * Calendar.DAY_OF_WEEK of the shown month's 1st, from SUNDAY = 1 to SATURDAY = 7. It stays 0
	 * if the constructor's parse fails, and getView then takes its last branch.
	 */
	private int dayofweek;
	private int year;
	/**
	 * 1-based month, so January is 1, converted from Calendar's 0-based MONTH. Every date string
	 * built in this adapter uses it in that form, without zero padding.
	 */
	private int month;
	/**
	 * Today's year, 1-based month and day, taken once at construction and not refreshed. They hide
	 * records dated after today, shade earlier days without records, and mark today's cell.
	 */
	private int curr_year;
	private int curr_month;
	private int curr_day;
	/**
	 * Attendance records, one map per day, held by the reference passed in. Every entry needs a
	 * date value, read with toString, for the lookup. Matched entries also need ifHoliday, state,
	 * accountId, accountName, maxSignInTime and minSignInTime, all read with toString. When the
	 * list is null no cell finds a record.
	 */
	private List<Map<String, Object>> list;
	/**
	 * Passed unchanged into every Bundle sent to AttenDetailsActivity, whether the cell had a
	 * record or not.
	 */
	private int choosetab = 1;
	/**
	 * The same object as context, cast once. setNoData's listeners read the account id, account
	 * name, year and month from it at tap time.
	 */
	private AttenCalActivity mActivity;

	/**
	 * Throws ClassCastException unless context is an AttenCalActivity. Example: for a Calendar
	 * anywhere in March, month becomes 3, endday is March's length, lastendday is February's
	 * length, and dayofweek is the weekday of March 1.
	 */
	public AttenGridDayAdapter(Context context, Calendar cal, int choosetab,
			List<Map<String, Object>> list) {
		this.context = context;
		this.mActivity = (AttenCalActivity) context;
		this.cal = cal;
		this.choosetab = choosetab;
		this.list = list;
		this.days = new String[42];
		year = cal.get(Calendar.YEAR);
		month = cal.get(Calendar.MONTH) + 1;
		firstday = 1;
		endday = DateUtil.getDaysOfMonth(year, month);
		// January has no earlier month in the same year, so the previous month is December of year
		// - 1.
		if (month == 1) {
			lastendday = DateUtil.getDaysOfMonth((year - 1), 12);
		} else {
			lastendday = DateUtil.getDaysOfMonth(year, (month - 1));
		}
		// 计算本月一号是周几
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date;
		try {
			// The text is not zero padded, for example year + "-3-01". SimpleDateFormat ignores
			// the count of pattern letters when parsing numbers, so MM still reads a one-digit
			// month.
			date = sdf.parse(year + "-" + month + "-01");
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			// Because SUNDAY is 1, dayofweek - 1 is the number of blank cells before the 1st in a
			// Sunday-first row. For example, a Thursday (5) leaves cells 0 to 3 empty.
			dayofweek = calendar.get(Calendar.DAY_OF_WEEK);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Today comes from a fresh Calendar in the default time zone and locale, independent of
		// the cal argument.
		Calendar curr_cal = Calendar.getInstance();
		curr_year = curr_cal.get(Calendar.YEAR);
		curr_month = curr_cal.get(Calendar.MONTH) + 1;
		curr_day = curr_cal.get(Calendar.DATE);

	}

	@Override
	public int getCount() {
		return days.length;
	}

	@Override
	public Object getItem(int position) {
		return days[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Shared, not per cell: getView points it at the holder of the view it is binding, and
	 * setNoData attaches its listener through it. setNoData must therefore run inside getView
	 * after this field is set for the current view.
	 */
	public ViewHolder holder;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new view is inflated without a parent, and its child views are looked up once into a
		// ViewHolder that is kept as the view's tag.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.atten_gridview_day_item,
					null);
			holder = new ViewHolder();

			holder.ll_gv_main = (LinearLayout) convertView
					.findViewById(R.id.ll_gv_main);
			holder.ll_gv_day = (LinearLayout) convertView
					.findViewById(R.id.ll_gv_day);
			holder.text_gv_day = (TextView) convertView
					.findViewById(R.id.text_gv_day);
			holder.text_gv_holiday = (TextView) convertView
					.findViewById(R.id.text_gv_holiday);
			holder.img_gv_day = (ImageView) convertView
					.findViewById(R.id.img_gv_day);
			holder.img_gvday_overtime = (ImageView) convertView
					.findViewById(R.id.img_gvday_overtime);
			holder.img_gvday_outwork = (ImageView) convertView
					.findViewById(R.id.img_gvday_outwork);
			holder.img_gvday_normal_day = (ImageView) convertView
					.findViewById(R.id.img_gvday_normal_day);
			// The backgrounds the layout gives these two containers are saved before any
			// setBackgroundResource call below replaces them, so a reused view can be put back to
			// its original look.
			holder.bg_gv_main = holder.ll_gv_main.getBackground();
			holder.bg_gv_day = holder.ll_gv_day.getBackground();
			// Column 0 is Sunday and column 6 is Saturday, so weekends get the gray text. The
			// color is set here when a view is inflated and again when a recycled view is rebound.
			if (position % 7 == 0 || (position + 1) % 7 == 0) {
				holder.text_gv_day.setTextColor(context.getResources().getColor(
						R.color.grayblack));
			} else {
				holder.text_gv_day.setTextColor(context.getResources().getColor(
						R.color.black));
			}

			convertView.setTag(holder);
		} else {
			// A recycled view may still carry another cell's text, markers, listener and
			// highlight. Everything a branch might set is cleared or restored here first;
			// otherwise a cell outside the month could keep an old number or open an old day when
			// tapped.
			holder = (ViewHolder) convertView.getTag();
			holder.text_gv_day.setText("");
			holder.text_gv_holiday.setVisibility(View.GONE);
			holder.img_gv_day.setVisibility(View.GONE);
			holder.img_gvday_overtime.setVisibility(View.GONE);
			holder.img_gvday_outwork.setVisibility(View.GONE);
			holder.img_gvday_normal_day.setVisibility(View.GONE);
			// Dropping the old listener keeps a reused cell that ends up outside the month from
			// opening the day it showed before.
			holder.ll_gv_main.setOnClickListener(null);
			// Restores the drawables saved at inflation, undoing any day_item_bg,
			// productlist_item_bg or img_currenttime from the earlier binding.
			holder.ll_gv_main.setBackgroundDrawable(holder.bg_gv_main);
			holder.ll_gv_day.setBackgroundDrawable(holder.bg_gv_day);
			holder.text_gv_day.setTextColor(context.getResources().getColor(
					(position % 7 == 0 || (position + 1) % 7 == 0) ? R.color.grayblack
							: R.color.black));
		}

		// 判断每个月一号是周几
		if (dayofweek == Calendar.SUNDAY) {
			// 1st on Sunday, so k = 0 and there are no leading blanks: cells 0 to endday - 1 show
			// days 1 to endday. For a 30-day month, cell 29 shows 30 and cells 30 to 41 get no day
			// number.
			if (position < endday) {
				// 每一天显示在GridView上的样式

				holder.text_gv_day.setText((position + 1) + "");
				// n is the index of this day's record in list, or -1 when the day is after today
				// or has no record. It is final because the click listener below captures it.
				final int n = getAttenData(dayofweek, position);
				if (n != -1) {
					// A holiday record shows only the holiday label; its state is not looked at
					// for a marker.
					if (Boolean.parseBoolean(list.get(n).get("ifHoliday")
							.toString())) {
						holder.text_gv_holiday.setVisibility(View.VISIBLE);
					} else {
						// 按考勤状态类型显示标记
						if (1 == AppUtil.getType(Integer
								.parseInt(list.get(n).get("state").toString()))) {
							// getType is applied to state again for each test. Results 1, 2, 4, 8,
							// 16 and 32 all show the same img_gv_day marker, 64 shows the overtime
							// marker and 1024 the field-work marker.
							holder.img_gv_day.setVisibility(View.VISIBLE);
						} else if (2 == AppUtil
								.getType(Integer.parseInt(list.get(n)
										.get("state").toString()))) {
							holder.img_gv_day.setVisibility(View.VISIBLE);
						} else if (4 == AppUtil
								.getType(Integer.parseInt(list.get(n)
										.get("state").toString()))) {
							holder.img_gv_day.setVisibility(View.VISIBLE);
						} else if (8 == AppUtil
								.getType(Integer.parseInt(list.get(n)
										.get("state").toString()))) {
							holder.img_gv_day.setVisibility(View.VISIBLE);
						} else if (16 == AppUtil
								.getType(Integer.parseInt(list.get(n)
										.get("state").toString()))) {
							holder.img_gv_day.setVisibility(View.VISIBLE);
						} else if (32 == AppUtil
								.getType(Integer.parseInt(list.get(n)
										.get("state").toString()))) {
							holder.img_gv_day.setVisibility(View.VISIBLE);
						} else if (64 == AppUtil
								.getType(Integer.parseInt(list.get(n)
										.get("state").toString()))) {
							// 加班情况
							holder.img_gvday_overtime
									.setVisibility(View.VISIBLE);
						} else if (1024 == AppUtil
								.getType(Integer.parseInt(list.get(n)
										.get("state").toString()))) {
							// 外勤情况
							holder.img_gvday_outwork.setVisibility(View.VISIBLE);
						} else {
							// Any other getType result shows only the normal-day marker and hides
							// the other three.
							holder.img_gv_day.setVisibility(View.GONE);
							holder.img_gvday_overtime.setVisibility(View.GONE);
							holder.img_gvday_outwork.setVisibility(View.GONE);
							holder.img_gvday_normal_day
									.setVisibility(View.VISIBLE);
						}

					}
					// The listener reads list.get(n) when the cell is tapped, not when it is
					// bound, so the list must still hold the same record at index n. Every extra
					// is taken with toString or a parse, so a missing key or a non-numeric state
					// throws at tap time.
					holder.ll_gv_main.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context,
									AttenDetailsActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("accountId", list.get(n)
									.get("accountId").toString());
							bundle.putString("accountName", list.get(n)
									.get("accountName").toString());
							bundle.putString("maxSignInTime", list.get(n)
									.get("maxSignInTime").toString());
							bundle.putString("minSignInTime", list.get(n)
									.get("minSignInTime").toString());
							bundle.putString("date", list.get(n).get("date")
									.toString());
							bundle.putBoolean("ifHoliday", Boolean
									.parseBoolean(list.get(n).get("ifHoliday")
											.toString()));
							bundle.putInt("state", Integer.parseInt(list.get(n)
									.get("state").toString()));
							bundle.putInt("choosetab", choosetab);
							intent.putExtras(bundle);
							context.startActivity(intent);
						}

					});
				} else {
					// No record was found. The cell still opens the details screen through
					// setNoData, which uses the shared holder field that this getView call has
					// just set.
					setNoData(dayofweek, position);
					// The same day number the cell shows, unpadded as year-month-day. For cell 4
					// it ends in -5. Both strings go through DateUtil.DateforTimeStamp and are
					// compared as longs.
					String day = year + "-" + month + "-" + (position + 1);
					String currday = curr_year + "-" + curr_month + "-"
							+ curr_day;
					try {
						long daytime = Long.parseLong(DateUtil
								.DateforTimeStamp(day));
						long currdaytime = Long.parseLong(DateUtil
								.DateforTimeStamp(currday));
						// Only days strictly before today get day_item_bg. Today keeps its
						// original background until the highlight below. Future days always reach
						// this branch, because getAttenData returns -1 for them, and stay
						// unshaded.
						if (daytime < currdaytime) {
							holder.ll_gv_main
									.setBackgroundResource(R.drawable.day_item_bg);
						}
					} catch (NumberFormatException e) {
						// A conversion failure only skips the shading; the cell's number and
						// listener are already set.
						e.printStackTrace();
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				// Today's cell is highlighted whether or not it has a record. It is checked after
				// the record branch, so its backgrounds are the last ones set.
				if (year == curr_year && month == curr_month
						&& position + 1 == curr_day) {
					holder.ll_gv_day
							.setBackgroundResource(R.drawable.img_currenttime);
					holder.ll_gv_main
							.setBackgroundResource(R.drawable.productlist_item_bg);
				}

			}

		} else if (dayofweek == Calendar.MONDAY) {
			// 1st on Monday, so k = 1: cell 0 gets no day number, and cells 1 to endday show days
			// 1 to endday, so the day number equals the position.
			if (position > 0 && position < endday + 1) {
				// 每一天显示在GridView上的样式
				holder.text_gv_day.setText((position) + "");
				// Same lookup and markers as the Sunday branch; only the position-to-day shift
				// differs.
				final int n = getAttenData(dayofweek, position);
				if (n != -1) {
					if (Boolean.parseBoolean(list.get(n).get("ifHoliday")
							.toString())) {
						holder.text_gv_holiday.setVisibility(View.VISIBLE);
					} else {
						// 按考勤状态类型显示标记
						if (1 == AppUtil.getType(Integer
								.parseInt(list.get(n).get("state").toString()))) {
							holder.img_gv_day.setVisibility(View.VISIBLE);
						} else if (2 == AppUtil
								.getType(Integer.parseInt(list.get(n)
										.get("state").toString()))) {
							holder.img_gv_day.setVisibility(View.VISIBLE);
						} else if (4 == AppUtil
								.getType(Integer.parseInt(list.get(n)
										.get("state").toString()))) {
							holder.img_gv_day.setVisibility(View.VISIBLE);
						} else if (8 == AppUtil
								.getType(Integer.parseInt(list.get(n)
										.get("state").toString()))) {
							holder.img_gv_day.setVisibility(View.VISIBLE);
						} else if (16 == AppUtil
								.getType(Integer.parseInt(list.get(n)
										.get("state").toString()))) {
							holder.img_gv_day.setVisibility(View.VISIBLE);
						} else if (32 == AppUtil
								.getType(Integer.parseInt(list.get(n)
										.get("state").toString()))) {
							holder.img_gv_day.setVisibility(View.VISIBLE);
						} else if (64 == AppUtil
								.getType(Integer.parseInt(list.get(n)
										.get("state").toString()))) {
							// 加班情况
							holder.img_gvday_overtime
									.setVisibility(View.VISIBLE);
						} else if (1024 == AppUtil
								.getType(Integer.parseInt(list.get(n)
										.get("state").toString()))) {
							// 外勤情况
							holder.img_gvday_outwork.setVisibility(View.VISIBLE);
						} else {
							holder.img_gv_day.setVisibility(View.GONE);
							holder.img_gvday_overtime.setVisibility(View.GONE);
							holder.img_gvday_outwork.setVisibility(View.GONE);
							holder.img_gvday_normal_day
									.setVisibility(View.VISIBLE);
						}

					}
					holder.ll_gv_main.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context,
									AttenDetailsActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("accountId", list.get(n)
									.get("accountId").toString());
							bundle.putString("accountName", list.get(n)
									.get("accountName").toString());
							bundle.putString("maxSignInTime", list.get(n)
									.get("maxSignInTime").toString());
							bundle.putString("minSignInTime", list.get(n)
									.get("minSignInTime").toString());
							bundle.putString("date", list.get(n).get("date")
									.toString());
							bundle.putBoolean("ifHoliday", Boolean
									.parseBoolean(list.get(n).get("ifHoliday")
											.toString()));
							bundle.putInt("state", Integer.parseInt(list.get(n)
									.get("state").toString()));
							bundle.putInt("choosetab", choosetab);
							intent.putExtras(bundle);
							context.startActivity(intent);
						}
					});
				} else {
					setNoData(dayofweek, position);
					// With k = 1 the day is the position itself; cell 1 builds the string for the
					// 1st.
					String day = year + "-" + month + "-" + position;
					String currday = curr_year + "-" + curr_month + "-"
							+ curr_day;
					try {
						long daytime = Long.parseLong(DateUtil
								.DateforTimeStamp(day));
						long currdaytime = Long.parseLong(DateUtil
								.DateforTimeStamp(currday));
						if (daytime < currdaytime) {
							holder.ll_gv_main
									.setBackgroundResource(R.drawable.day_item_bg);
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				// Today sits at cell curr_day in this layout, since the shift is zero.
				if (year == curr_year && month == curr_month
						&& position == curr_day) {
					holder.ll_gv_day
							.setBackgroundResource(R.drawable.img_currenttime);
					holder.ll_gv_main
							.setBackgroundResource(R.drawable.productlist_item_bg);
				}

			}
		} else if (dayofweek == Calendar.TUESDAY) {
			// 1st on Tuesday, so k = 2: cells 2 to endday + 1 show days 1 to endday. For a 30-day
			// month, cell 31 shows 30.
			if (position > 1 && position < endday + 2) {
				// 每一天显示在GridView上的样式
				holder.text_gv_day.setText((position - 1) + "");
				// Same lookup and markers as the Sunday branch, with the day taken as position -
				// 1.
				final int n = getAttenData(dayofweek, position);
				if (n != -1) {
					if (Boolean.parseBoolean(list.get(n).get("ifHoliday")
							.toString())) {
						holder.text_gv_holiday.setVisibility(View.VISIBLE);
					} else {
						// 按考勤状态类型显示标记
						if (1 == AppUtil.getType(Integer
								.parseInt(list.get(n).get("state").toString()))) {
							holder.img_gv_day.setVisibility(View.VISIBLE);
						} else if (2 == AppUtil
								.getType(Integer.parseInt(list.get(n)
										.get("state").toString()))) {
							holder.img_gv_day.setVisibility(View.VISIBLE);
						} else if (4 == AppUtil
								.getType(Integer.parseInt(list.get(n)
										.get("state").toString()))) {
							holder.img_gv_day.setVisibility(View.VISIBLE);
						} else if (8 == AppUtil
								.getType(Integer.parseInt(list.get(n)
										.get("state").toString()))) {
							holder.img_gv_day.setVisibility(View.VISIBLE);
						} else if (16 == AppUtil
								.getType(Integer.parseInt(list.get(n)
										.get("state").toString()))) {
							holder.img_gv_day.setVisibility(View.VISIBLE);
						} else if (32 == AppUtil
								.getType(Integer.parseInt(list.get(n)
										.get("state").toString()))) {
							holder.img_gv_day.setVisibility(View.VISIBLE);
						} else if (64 == AppUtil
								.getType(Integer.parseInt(list.get(n)
										.get("state").toString()))) {
							// 加班情况
							holder.img_gvday_overtime
									.setVisibility(View.VISIBLE);
						} else if (1024 == AppUtil
								.getType(Integer.parseInt(list.get(n)
										.get("state").toString()))) {
							// 外勤情况
							holder.img_gvday_outwork.setVisibility(View.VISIBLE);
						} else {
							holder.img_gv_day.setVisibility(View.GONE);
							holder.img_gvday_overtime.setVisibility(View.GONE);
							holder.img_gvday_outwork.setVisibility(View.GONE);
							holder.img_gvday_normal_day
									.setVisibility(View.VISIBLE);
						}

					}
					holder.ll_gv_main.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context,
									AttenDetailsActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("accountId", list.get(n)
									.get("accountId").toString());
							bundle.putString("accountName", list.get(n)
									.get("accountName").toString());
							bundle.putString("maxSignInTime", list.get(n)
									.get("maxSignInTime").toString());
							bundle.putString("minSignInTime", list.get(n)
									.get("minSignInTime").toString());
							bundle.putString("date", list.get(n).get("date")
									.toString());
							bundle.putBoolean("ifHoliday", Boolean
									.parseBoolean(list.get(n).get("ifHoliday")
											.toString()));
							bundle.putInt("state", Integer.parseInt(list.get(n)
									.get("state").toString()));
							bundle.putInt("choosetab", choosetab);
							intent.putExtras(bundle);
							context.startActivity(intent);
						}
					});
				} else {
					setNoData(dayofweek, position);
					// position - 1 matches the number shown; cell 2 gives the 1st.
					String day = year + "-" + month + "-" + (position - 1);
					String currday = curr_year + "-" + curr_month + "-"
							+ curr_day;
					try {
						long daytime = Long.parseLong(DateUtil
								.DateforTimeStamp(day));
						long currdaytime = Long.parseLong(DateUtil
								.DateforTimeStamp(currday));
						if (daytime < currdaytime) {
							holder.ll_gv_main
									.setBackgroundResource(R.drawable.day_item_bg);
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (ParseException e) {
						e.printStackTrace();
					}

				}
				// Today sits at cell curr_day + 1 in this layout.
				if (year == curr_year && month == curr_month
						&& (position - 1) == curr_day) {
					holder.ll_gv_day
							.setBackgroundResource(R.drawable.img_currenttime);
					holder.ll_gv_main
							.setBackgroundResource(R.drawable.productlist_item_bg);
				}

			}
		} else if (dayofweek == Calendar.WEDNESDAY) {
			// 1st on Wednesday, so k = 3: cells 3 to endday + 2 show days 1 to endday. A 28-day
			// month fills cells 3 to 30.
			if (position > 2 && position < endday + 3) {
				// 每一天显示在GridView上的样式
				holder.text_gv_day.setText((position - 2) + "");
				// Same lookup and markers as the Sunday branch, with the day taken as position -
				// 2.
				final int n = getAttenData(dayofweek, position);
				if (n != -1) {
					if (Boolean.parseBoolean(list.get(n).get("ifHoliday")
							.toString())) {
						holder.text_gv_holiday.setVisibility(View.VISIBLE);
					} else {
						// 按考勤状态类型显示标记
						if (1 == AppUtil.getType(Integer
								.parseInt(list.get(n).get("state").toString()))) {
							holder.img_gv_day.setVisibility(View.VISIBLE);
						} else if (2 == AppUtil
								.getType(Integer.parseInt(list.get(n)
										.get("state").toString()))) {
							holder.img_gv_day.setVisibility(View.VISIBLE);
						} else if (4 == AppUtil
								.getType(Integer.parseInt(list.get(n)
										.get("state").toString()))) {
							holder.img_gv_day.setVisibility(View.VISIBLE);
						} else if (8 == AppUtil
								.getType(Integer.parseInt(list.get(n)
										.get("state").toString()))) {
							holder.img_gv_day.setVisibility(View.VISIBLE);
						} else if (16 == AppUtil
								.getType(Integer.parseInt(list.get(n)
										.get("state").toString()))) {
							holder.img_gv_day.setVisibility(View.VISIBLE);
						} else if (32 == AppUtil
								.getType(Integer.parseInt(list.get(n)
										.get("state").toString()))) {
							holder.img_gv_day.setVisibility(View.VISIBLE);
						} else if (64 == AppUtil
								.getType(Integer.parseInt(list.get(n)
										.get("state").toString()))) {
							// 加班情况
							holder.img_gvday_overtime
									.setVisibility(View.VISIBLE);
						} else if (1024 == AppUtil
								.getType(Integer.parseInt(list.get(n)
										.get("state").toString()))) {
							// 外勤情况
							holder.img_gvday_outwork.setVisibility(View.VISIBLE);
						} else {
							holder.img_gv_day.setVisibility(View.GONE);
							holder.img_gvday_overtime.setVisibility(View.GONE);
							holder.img_gvday_outwork.setVisibility(View.GONE);
							holder.img_gvday_normal_day
									.setVisibility(View.VISIBLE);
						}

					}
					holder.ll_gv_main.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context,
									AttenDetailsActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("accountId", list.get(n)
									.get("accountId").toString());
							bundle.putString("accountName", list.get(n)
									.get("accountName").toString());
							bundle.putString("maxSignInTime", list.get(n)
									.get("maxSignInTime").toString());
							bundle.putString("minSignInTime", list.get(n)
									.get("minSignInTime").toString());
							bundle.putString("date", list.get(n).get("date")
									.toString());
							bundle.putBoolean("ifHoliday", Boolean
									.parseBoolean(list.get(n).get("ifHoliday")
											.toString()));
							bundle.putInt("state", Integer.parseInt(list.get(n)
									.get("state").toString()));
							bundle.putInt("choosetab", choosetab);
							intent.putExtras(bundle);
							context.startActivity(intent);
						}
					});
				} else {
					setNoData(dayofweek, position);
					// position - 2 matches the number shown; cell 3 gives the 1st.
					String day = year + "-" + month + "-" + (position - 2);
					String currday = curr_year + "-" + curr_month + "-"
							+ curr_day;
					try {
						long daytime = Long.parseLong(DateUtil
								.DateforTimeStamp(day));
						long currdaytime = Long.parseLong(DateUtil
								.DateforTimeStamp(currday));
						if (daytime < currdaytime) {
							holder.ll_gv_main
									.setBackgroundResource(R.drawable.day_item_bg);
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (ParseException e) {
						e.printStackTrace();
					}

				}
				// Today sits at cell curr_day + 2 in this layout.
				if (year == curr_year && month == curr_month
						&& (position - 2) == curr_day) {
					holder.ll_gv_day
							.setBackgroundResource(R.drawable.img_currenttime);
					holder.ll_gv_main
							.setBackgroundResource(R.drawable.productlist_item_bg);
				}

			}
		} else if (dayofweek == Calendar.THURSDAY) {
			// 1st on Thursday, so k = 4: cells 4 to endday + 3 show days 1 to endday. A 31-day
			// month ends at cell 34.
			if (position > 3 && position < endday + 4) {
				// 每一天显示在GridView上的样式
				holder.text_gv_day.setText((position - 3) + "");
				// Same lookup and markers as the Sunday branch, with the day taken as position -
				// 3.
				final int n = getAttenData(dayofweek, position);
				if (n != -1) {
					if (Boolean.parseBoolean(list.get(n).get("ifHoliday")
							.toString())) {
						holder.text_gv_holiday.setVisibility(View.VISIBLE);
					} else {
						// 按考勤状态类型显示标记
						if (1 == AppUtil.getType(Integer
								.parseInt(list.get(n).get("state").toString()))) {
							holder.img_gv_day.setVisibility(View.VISIBLE);
						} else if (2 == AppUtil
								.getType(Integer.parseInt(list.get(n)
										.get("state").toString()))) {
							holder.img_gv_day.setVisibility(View.VISIBLE);
						} else if (4 == AppUtil
								.getType(Integer.parseInt(list.get(n)
										.get("state").toString()))) {
							holder.img_gv_day.setVisibility(View.VISIBLE);
						} else if (8 == AppUtil
								.getType(Integer.parseInt(list.get(n)
										.get("state").toString()))) {
							holder.img_gv_day.setVisibility(View.VISIBLE);
						} else if (16 == AppUtil
								.getType(Integer.parseInt(list.get(n)
										.get("state").toString()))) {
							holder.img_gv_day.setVisibility(View.VISIBLE);
						} else if (32 == AppUtil
								.getType(Integer.parseInt(list.get(n)
										.get("state").toString()))) {
							holder.img_gv_day.setVisibility(View.VISIBLE);
						} else if (64 == AppUtil
								.getType(Integer.parseInt(list.get(n)
										.get("state").toString()))) {
							// 加班情况
							holder.img_gvday_overtime
									.setVisibility(View.VISIBLE);
						} else if (1024 == AppUtil
								.getType(Integer.parseInt(list.get(n)
										.get("state").toString()))) {
							// 外勤情况
							holder.img_gvday_outwork.setVisibility(View.VISIBLE);
						} else {
							holder.img_gv_day.setVisibility(View.GONE);
							holder.img_gvday_overtime.setVisibility(View.GONE);
							holder.img_gvday_outwork.setVisibility(View.GONE);
							holder.img_gvday_normal_day
									.setVisibility(View.VISIBLE);
						}

					}
					holder.ll_gv_main.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context,
									AttenDetailsActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("accountId", list.get(n)
									.get("accountId").toString());
							bundle.putString("accountName", list.get(n)
									.get("accountName").toString());
							bundle.putString("maxSignInTime", list.get(n)
									.get("maxSignInTime").toString());
							bundle.putString("minSignInTime", list.get(n)
									.get("minSignInTime").toString());
							bundle.putString("date", list.get(n).get("date")
									.toString());
							bundle.putBoolean("ifHoliday", Boolean
									.parseBoolean(list.get(n).get("ifHoliday")
											.toString()));
							bundle.putInt("state", Integer.parseInt(list.get(n)
									.get("state").toString()));
							bundle.putInt("choosetab", choosetab);
							intent.putExtras(bundle);
							context.startActivity(intent);
						}
					});
				} else {
					setNoData(dayofweek, position);
					// position - 3 matches the number shown; cell 4 gives the 1st.
					String day = year + "-" + month + "-" + (position - 3);
					String currday = curr_year + "-" + curr_month + "-"
							+ curr_day;
					try {
						long daytime = Long.parseLong(DateUtil
								.DateforTimeStamp(day));
						long currdaytime = Long.parseLong(DateUtil
								.DateforTimeStamp(currday));
						if (daytime < currdaytime) {
							holder.ll_gv_main
									.setBackgroundResource(R.drawable.day_item_bg);
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (ParseException e) {
						e.printStackTrace();
					}

				}
				// Today sits at cell curr_day + 3 in this layout.
				if (year == curr_year && month == curr_month
						&& (position - 3) == curr_day) {
					holder.ll_gv_day
							.setBackgroundResource(R.drawable.img_currenttime);
					holder.ll_gv_main
							.setBackgroundResource(R.drawable.productlist_item_bg);
				}

			}
		} else if (dayofweek == Calendar.FRIDAY) {
			// 1st on Friday, so k = 5: cells 5 to endday + 4 show days 1 to endday. A 31-day month
			// fills cells 5 to 35, into the sixth row.
			if (position > 4 && position < endday + 5) {
				// 每一天显示在GridView上的样式
				holder.text_gv_day.setText((position - 4) + "");
				// Same lookup and markers as the Sunday branch, with the day taken as position -
				// 4.
				final int n = getAttenData(dayofweek, position);
				if (n != -1) {
					if (Boolean.parseBoolean(list.get(n).get("ifHoliday")
							.toString())) {
						holder.text_gv_holiday.setVisibility(View.VISIBLE);
					} else {
						// 按考勤状态类型显示标记
						if (1 == AppUtil.getType(Integer
								.parseInt(list.get(n).get("state").toString()))) {
							holder.img_gv_day.setVisibility(View.VISIBLE);
						} else if (2 == AppUtil
								.getType(Integer.parseInt(list.get(n)
										.get("state").toString()))) {
							holder.img_gv_day.setVisibility(View.VISIBLE);
						} else if (4 == AppUtil
								.getType(Integer.parseInt(list.get(n)
										.get("state").toString()))) {
							holder.img_gv_day.setVisibility(View.VISIBLE);
						} else if (8 == AppUtil
								.getType(Integer.parseInt(list.get(n)
										.get("state").toString()))) {
							holder.img_gv_day.setVisibility(View.VISIBLE);
						} else if (16 == AppUtil
								.getType(Integer.parseInt(list.get(n)
										.get("state").toString()))) {
							holder.img_gv_day.setVisibility(View.VISIBLE);
						} else if (32 == AppUtil
								.getType(Integer.parseInt(list.get(n)
										.get("state").toString()))) {
							holder.img_gv_day.setVisibility(View.VISIBLE);
						} else if (64 == AppUtil
								.getType(Integer.parseInt(list.get(n)
										.get("state").toString()))) {
							// 加班情况
							holder.img_gvday_overtime
									.setVisibility(View.VISIBLE);
						} else if (1024 == AppUtil
								.getType(Integer.parseInt(list.get(n)
										.get("state").toString()))) {
							// 外勤情况
							holder.img_gvday_outwork.setVisibility(View.VISIBLE);
						} else {
							holder.img_gv_day.setVisibility(View.GONE);
							holder.img_gvday_overtime.setVisibility(View.GONE);
							holder.img_gvday_outwork.setVisibility(View.GONE);
							holder.img_gvday_normal_day
									.setVisibility(View.VISIBLE);
						}

					}
					holder.ll_gv_main.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context,
									AttenDetailsActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("accountId", list.get(n)
									.get("accountId").toString());
							bundle.putString("accountName", list.get(n)
									.get("accountName").toString());
							bundle.putString("maxSignInTime", list.get(n)
									.get("maxSignInTime").toString());
							bundle.putString("minSignInTime", list.get(n)
									.get("minSignInTime").toString());
							bundle.putString("date", list.get(n).get("date")
									.toString());
							bundle.putBoolean("ifHoliday", Boolean
									.parseBoolean(list.get(n).get("ifHoliday")
											.toString()));
							bundle.putInt("state", Integer.parseInt(list.get(n)
									.get("state").toString()));
							bundle.putInt("choosetab", choosetab);
							intent.putExtras(bundle);
							context.startActivity(intent);
						}
					});
				} else {
					setNoData(dayofweek, position);
					// position - 4 matches the number shown; cell 5 gives the 1st.
					String day = year + "-" + month + "-" + (position - 4);
					String currday = curr_year + "-" + curr_month + "-"
							+ curr_day;
					try {
						long daytime = Long.parseLong(DateUtil
								.DateforTimeStamp(day));
						long currdaytime = Long.parseLong(DateUtil
								.DateforTimeStamp(currday));
						if (daytime < currdaytime) {
							holder.ll_gv_main
									.setBackgroundResource(R.drawable.day_item_bg);
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				// Today sits at cell curr_day + 4 in this layout.
				if (year == curr_year && month == curr_month
						&& (position - 4) == curr_day) {
					holder.ll_gv_day
							.setBackgroundResource(R.drawable.img_currenttime);
					holder.ll_gv_main
							.setBackgroundResource(R.drawable.productlist_item_bg);
				}

			}
		} else if (dayofweek == Calendar.SATURDAY) {
			// 1st on Saturday, so k = 6: cells 6 to endday + 5 show days 1 to endday. A 31-day
			// month ends at cell 36, the latest any month reaches in the 42 cells.
			if (position > 5 && position < endday + 6) {
				// 每一天显示在GridView上的样式
				holder.text_gv_day.setText((position - 5) + "");
				// Same lookup and markers as the Sunday branch, with the day taken as position -
				// 5.
				final int n = getAttenData(dayofweek, position);
				if (n != -1) {
					if (Boolean.parseBoolean(list.get(n).get("ifHoliday")
							.toString())) {
						holder.text_gv_holiday.setVisibility(View.VISIBLE);
					} else {
						// 按考勤状态类型显示标记
						if (1 == AppUtil.getType(Integer
								.parseInt(list.get(n).get("state").toString()))) {
							holder.img_gv_day.setVisibility(View.VISIBLE);
						} else if (2 == AppUtil
								.getType(Integer.parseInt(list.get(n)
										.get("state").toString()))) {
							holder.img_gv_day.setVisibility(View.VISIBLE);
						} else if (4 == AppUtil
								.getType(Integer.parseInt(list.get(n)
										.get("state").toString()))) {
							holder.img_gv_day.setVisibility(View.VISIBLE);
						} else if (8 == AppUtil
								.getType(Integer.parseInt(list.get(n)
										.get("state").toString()))) {
							holder.img_gv_day.setVisibility(View.VISIBLE);
						} else if (16 == AppUtil
								.getType(Integer.parseInt(list.get(n)
										.get("state").toString()))) {
							holder.img_gv_day.setVisibility(View.VISIBLE);
						} else if (32 == AppUtil
								.getType(Integer.parseInt(list.get(n)
										.get("state").toString()))) {
							holder.img_gv_day.setVisibility(View.VISIBLE);
						} else if (64 == AppUtil
								.getType(Integer.parseInt(list.get(n)
										.get("state").toString()))) {
							// 加班情况
							holder.img_gvday_overtime
									.setVisibility(View.VISIBLE);
						} else if (1024 == AppUtil
								.getType(Integer.parseInt(list.get(n)
										.get("state").toString()))) {
							// 外勤情况
							holder.img_gvday_outwork.setVisibility(View.VISIBLE);
						} else {
							holder.img_gv_day.setVisibility(View.GONE);
							holder.img_gvday_overtime.setVisibility(View.GONE);
							holder.img_gvday_outwork.setVisibility(View.GONE);
							holder.img_gvday_normal_day
									.setVisibility(View.VISIBLE);
						}

					}
					holder.ll_gv_main.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context,
									AttenDetailsActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("accountId", list.get(n)
									.get("accountId").toString());
							bundle.putString("accountName", list.get(n)
									.get("accountName").toString());
							bundle.putString("maxSignInTime", list.get(n)
									.get("maxSignInTime").toString());
							bundle.putString("minSignInTime", list.get(n)
									.get("minSignInTime").toString());
							bundle.putString("date", list.get(n).get("date")
									.toString());
							bundle.putBoolean("ifHoliday", Boolean
									.parseBoolean(list.get(n).get("ifHoliday")
											.toString()));
							bundle.putInt("state", Integer.parseInt(list.get(n)
									.get("state").toString()));
							bundle.putInt("choosetab", choosetab);
							intent.putExtras(bundle);
							context.startActivity(intent);
						}
					});
				} else {
					setNoData(dayofweek, position);
					// position - 5 matches the number shown; cell 6 gives the 1st.
					String day = year + "-" + month + "-" + (position - 5);
					String currday = curr_year + "-" + curr_month + "-"
							+ curr_day;
					try {
						long daytime = Long.parseLong(DateUtil
								.DateforTimeStamp(day));
						long currdaytime = Long.parseLong(DateUtil
								.DateforTimeStamp(currday));
						if (daytime < currdaytime) {
							holder.ll_gv_main
									.setBackgroundResource(R.drawable.day_item_bg);
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				// Today sits at cell curr_day + 5 in this layout.
				if (year == curr_year && month == curr_month
						&& (position - 5) == curr_day) {
					holder.ll_gv_day
							.setBackgroundResource(R.drawable.img_currenttime);
					holder.ll_gv_main
							.setBackgroundResource(R.drawable.productlist_item_bg);
				}

			}
		} else {
			// Reached only when dayofweek matches no Calendar weekday constant. That happens when
			// the constructor's parse failed and left it at 0. This branch then lays the month out
			// exactly as the Saturday branch does.
			if (position > 5 && position < endday + 6) {
				// 每一天显示在GridView上的样式
				holder.text_gv_day.setText((position - 5) + "");
				final int n = getAttenData(dayofweek, position);
				if (n != -1) {
					if (Boolean.parseBoolean(list.get(n).get("ifHoliday")
							.toString())) {
						holder.text_gv_holiday.setVisibility(View.VISIBLE);
					} else {
						// 按考勤状态类型显示标记
						if (1 == AppUtil.getType(Integer
								.parseInt(list.get(n).get("state").toString()))) {
							holder.img_gv_day.setVisibility(View.VISIBLE);
						} else if (2 == AppUtil
								.getType(Integer.parseInt(list.get(n)
										.get("state").toString()))) {
							holder.img_gv_day.setVisibility(View.VISIBLE);
						} else if (4 == AppUtil
								.getType(Integer.parseInt(list.get(n)
										.get("state").toString()))) {
							holder.img_gv_day.setVisibility(View.VISIBLE);
						} else if (8 == AppUtil
								.getType(Integer.parseInt(list.get(n)
										.get("state").toString()))) {
							holder.img_gv_day.setVisibility(View.VISIBLE);
						} else if (16 == AppUtil
								.getType(Integer.parseInt(list.get(n)
										.get("state").toString()))) {
							holder.img_gv_day.setVisibility(View.VISIBLE);
						} else if (32 == AppUtil
								.getType(Integer.parseInt(list.get(n)
										.get("state").toString()))) {
							holder.img_gv_day.setVisibility(View.VISIBLE);
						} else if (64 == AppUtil
								.getType(Integer.parseInt(list.get(n)
										.get("state").toString()))) {
							// 加班情况
							holder.img_gvday_overtime
									.setVisibility(View.VISIBLE);
						} else if (1024 == AppUtil
								.getType(Integer.parseInt(list.get(n)
										.get("state").toString()))) {
							// 外勤情况
							holder.img_gvday_outwork.setVisibility(View.VISIBLE);
						} else {
							holder.img_gv_day.setVisibility(View.GONE);
							holder.img_gvday_overtime.setVisibility(View.GONE);
							holder.img_gvday_outwork.setVisibility(View.GONE);
							holder.img_gvday_normal_day
									.setVisibility(View.VISIBLE);
						}

					}
					holder.ll_gv_main.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context,
									AttenDetailsActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("accountId", list.get(n)
									.get("accountId").toString());
							bundle.putString("accountName", list.get(n)
									.get("accountName").toString());
							bundle.putString("maxSignInTime", list.get(n)
									.get("maxSignInTime").toString());
							bundle.putString("minSignInTime", list.get(n)
									.get("minSignInTime").toString());
							bundle.putString("date", list.get(n).get("date")
									.toString());
							bundle.putBoolean("ifHoliday", Boolean
									.parseBoolean(list.get(n).get("ifHoliday")
											.toString()));
							bundle.putInt("state", Integer.parseInt(list.get(n)
									.get("state").toString()));
							bundle.putInt("choosetab", choosetab);
							intent.putExtras(bundle);
							context.startActivity(intent);
						}
					});
				} else {
					setNoData(dayofweek, position);
					// Uses Saturday's shift, matching the else branches of getDate and
					// getAttenData.
					String day = year + "-" + month + "-" + (position - 5);
					String currday = curr_year + "-" + curr_month + "-"
							+ curr_day;
					try {
						long daytime = Long.parseLong(DateUtil
								.DateforTimeStamp(day));
						long currdaytime = Long.parseLong(DateUtil
								.DateforTimeStamp(currday));
						if (daytime < currdaytime) {
							holder.ll_gv_main
									.setBackgroundResource(R.drawable.day_item_bg);
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				if (year == curr_year && month == curr_month
						&& (position - 5) == curr_day) {
					holder.ll_gv_day
							.setBackgroundResource(R.drawable.img_currenttime);
					holder.ll_gv_main
							.setBackgroundResource(R.drawable.productlist_item_bg);
				}

			}
		}

		return convertView;
	}

	/**
	 * Rebuilds the unpadded year-month-day string for a cell from any year and month, using the
	 * same shift per dayofweek as getView. Example: dayofweek THURSDAY and position 10 give day 7.
	 * Positions outside the filled range would give day numbers below 1 or past the month's end;
	 * setNoData, its caller here, is reached only for filled cells.
	 */
	public String getDate(int year, int month, int dayofweek, int position) {
		String date = "";
		if (dayofweek == Calendar.SUNDAY) {
			date = year + "-" + month + "-" + (position + 1);
		} else if (dayofweek == Calendar.MONDAY) {
			date = year + "-" + month + "-" + (position);
		} else if (dayofweek == Calendar.TUESDAY) {
			date = year + "-" + month + "-" + (position - 1);
		} else if (dayofweek == Calendar.WEDNESDAY) {
			date = year + "-" + month + "-" + (position - 2);
		} else if (dayofweek == Calendar.THURSDAY) {
			date = year + "-" + month + "-" + (position - 3);
		} else if (dayofweek == Calendar.FRIDAY) {
			date = year + "-" + month + "-" + (position - 4);
		} else if (dayofweek == Calendar.SATURDAY) {
			date = year + "-" + month + "-" + (position - 5);
		} else {
			date = year + "-" + month + "-" + (position - 5);
		}
		return date;
	}

	/**
	 * Builds the cell's date with the same shift as getDate and converts it and today's date
	 * through DateUtil.DateforTimeStamp. It returns -1 for any day after today. Otherwise it
	 * returns the first list index whose date converts to the same value, or -1 when none does or
	 * the list is null. In the worst case each call scans the whole list, once for every filled
	 * cell bound.
	 */
	private int getAttenData(int dayofweek, int position) {
		String date = "";
		if (dayofweek == Calendar.SUNDAY) {
			date = year + "-" + month + "-" + (position + 1);
		} else if (dayofweek == Calendar.MONDAY) {
			date = year + "-" + month + "-" + (position);
		} else if (dayofweek == Calendar.TUESDAY) {
			date = year + "-" + month + "-" + (position - 1);
		} else if (dayofweek == Calendar.WEDNESDAY) {
			date = year + "-" + month + "-" + (position - 2);
		} else if (dayofweek == Calendar.THURSDAY) {
			date = year + "-" + month + "-" + (position - 3);
		} else if (dayofweek == Calendar.FRIDAY) {
			date = year + "-" + month + "-" + (position - 4);
		} else if (dayofweek == Calendar.SATURDAY) {
			date = year + "-" + month + "-" + (position - 5);
		} else {
			date = year + "-" + month + "-" + (position - 5);
		}
		String time = "";
		String currtime = "";
		try {
			time = DateUtil.DateforTimeStamp(date);
			currtime = DateUtil.DateforTimeStamp(curr_year + "-" + curr_month
					+ "-" + curr_day);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		int n = -1;
		// Future days never match a record, even when the list holds one for that date.
		if (Long.parseLong(time) > Long.parseLong(currtime)) {
			n = -1;
		} else {
			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					// Record dates are compared after conversion, not as text. A padded date in
					// the list can therefore match the unpadded string built here, as long as
					// DateforTimeStamp turns both into the same value.
					String date1 = list.get(i).get("date").toString();
					String time1 = "";

					try {
						time1 = DateUtil.DateforTimeStamp(date1);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					// The first match wins; any later record with the same date is ignored.
					if (time.equals(time1)) {
						n = i;
						break;
					}
				}
			}
		}
		return n;
	}

	/**
	 * Attaches the listener for a cell without a record through the shared holder field, so it
	 * must be called while holder points at the view being bound. On tap it sends the activity's
	 * current account id and name and a date from getDate. That date uses the activity's getYear
	 * and getMonth rather than this adapter's fields. It also sends ifHoliday false, state -1 and
	 * choosetab, and no sign-in time extras.
	 */
	public void setNoData(final int dayofweek, final int position) {
		holder.ll_gv_main.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AttenDetailsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("accountId", mActivity.getAccountId());
				bundle.putString("accountName", mActivity.getAccountName());
				bundle.putString(
						"date",
						getDate(mActivity.getYear(), mActivity.getMonth(),
								dayofweek, position));
				bundle.putBoolean("ifHoliday", false);
				bundle.putInt("state", -1);
				bundle.putInt("choosetab", choosetab);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
	}

	/**
	 * The views of one cell, looked up once at inflation and reused through the view's tag. It
	 * also keeps the two backgrounds the layout gave the cell before any binding.
	 */
	public final class ViewHolder {

		// 线性布局-显示日期
		private LinearLayout ll_gv_day;
		// 线性布局
		private LinearLayout ll_gv_main;
		// 显示天数
		private TextView text_gv_day;
		// 显示节假日
		private TextView text_gv_holiday;
		// 图片-考勤状态
		private ImageView img_gv_day;
		// 图片-加班
		private ImageView img_gvday_overtime;
		// 图片-外勤
		private ImageView img_gvday_outwork;
		// 图片-其他状态
		private ImageView img_gvday_normal_day;
		// 原始背景
		private Drawable bg_gv_main;
		/**
		 * Original background of the day area, restored when the view is reused so that an earlier
		 * img_currenttime highlight does not carry over.
		 */
		private Drawable bg_gv_day;
	}

}
