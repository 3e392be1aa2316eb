/*
 * Lets the user pick filters for an order list: search text, two on/off switches, an order status
 * and a latest completion date. The starting values arrive as intent extras in init, and the
 * screen is filled from them. initpopu builds a reusable status dialog and must run after init,
 * because it reads status to mark the current choice. Listeners change the shared fields as the
 * user acts. Confirm or clear copies those fields into the OrderActivity.instance fields, calls
 * its listview.onHeaderRefresh, then closes the screen.
 */
package com.lannovik.acsp.software.order;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.BaseActivity;
import com.lannovik.acsp.software.util.AppUtil;
import com.lannovik.acsp.software.view.ClearEditText;

import java.util.Calendar;

/**
 * One object handles every click and toggle here; it branches on the id of the view that fired.
 */
public class OrderScreenActivity extends BaseActivity implements OnClickListener,
							 OnCheckedChangeListener{
	private Button btn_orderscreen_back;				//返回
	private Button btn_orderscreen_clear;				//清空
	private ImageView img_orderscreen_ok;				//确定
	private ClearEditText edit_orderscreen_content;		//搜索内容
	private RelativeLayout rl_orderscreen_release;		//下发
	private RelativeLayout rl_orderscreen_executive;	//执行
	private RelativeLayout rl_orderscreen_status;		//状态
	private RelativeLayout rl_orderscreen_finishtime;	//完成时间
	private ToggleButton btn_orderscreen_release;		//下发
	private ToggleButton btn_orderscreen_executive;		//执行
	private TextView text_orderscreen_status;			//状态
	private TextView text_orderscreen_finishtime;		//完成时间
	
	/**
	 * Built once in initpopu and reused each time the status row is tapped, so the choice markers
	 * inside it keep their state between showings.
	 */
	private Dialog mPop = null;
	private View mView;									//布局view
	/**
	 * Holds this activity so the anonymous listeners can pass it as the Context for the status
	 * dialog and the date picker.
	 */
	private Activity mactivity = null;
	
	private RelativeLayout ll_orderstatus_all;			//选项 全部
	private RelativeLayout ll_orderstatus_nofinish;		//选项 未完成
	private RelativeLayout ll_orderstatus_finish;		//选项 已完成
	private RelativeLayout ll_orderstatus_cancel;		//选项 已取消
	private ImageView img_orderstatus_all;				//标志 选中/未选中
	private ImageView img_orderstatus_nofinish;
	private ImageView img_orderstatus_finish;
	private ImageView img_orderstatus_cancel;
	
	private boolean isrelease = false;					//下发
	private boolean isexecutive = false;				//执行
	private String status = "";							//状态：空 全部  0  未完成  1  已完成  2  已取消
	private String endTime = "";						//完成时间
	/**
	 * Filled only in init from the first eight characters of endTime. A date picked later does not
	 * change these, because onDateSet's year parameter hides this field.
	 */
	private String year = "";							
	private String month = "";
	private String day = "";
	private String content = "";						//搜索内容
	/**
	 * Starts at the current moment and is moved to the incoming endTime if one is given. The date
	 * picker opens on this value, and each pick writes back to it, so the picker reopens on the
	 * last chosen day.
	 */
	private Calendar cal;								//日期

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_screen);
		mactivity = this;
		init();
		initpopu();
	}
	
	/**
	 * The extras are read with no default: status, content and endTime get whatever the caller put
	 * in, and the two flags are false if absent.
	 */
	private void init(){
		Bundle bunde = getIntent().getExtras();
		status = bunde.getString("status");
		isrelease = bunde.getBoolean("isrelease");
		isexecutive = bunde.getBoolean("isexecutive");
		content = bunde.getString("content");
		endTime = bunde.getString("endTime");
		
		cal= Calendar.getInstance();
		// endTime is expected to begin with yyyyMMdd, the same layout onDateSet writes. Characters
		// 0–4 are the year, 4–6 the month and 6–8 the day.
		if(!AppUtil.isTrimempty(endTime)){
			year = endTime.substring(0, 4);
			month = endTime.substring(4,6);
			day = endTime.substring(6,8);
			cal.set(Calendar.YEAR,Integer.parseInt(year));
			// Calendar months count from zero, so a stored month of "01" becomes 0.
			cal.set(Calendar.MONTH,Integer.parseInt(month)-1);
			cal.set(Calendar.DAY_OF_MONTH,Integer.parseInt(day));
		}
		
		btn_orderscreen_back = (Button) findViewById(R.id.btn_orderscreen_back);
		img_orderscreen_ok = (ImageView) findViewById(R.id.img_orderscreen_ok);
		edit_orderscreen_content = (ClearEditText) findViewById(R.id.edit_orderscreen_content);
		
		rl_orderscreen_release = (RelativeLayout) findViewById(R.id.rl_orderscreen_release);
		rl_orderscreen_executive = (RelativeLayout) findViewById(R.id.rl_orderscreen_executive);
		rl_orderscreen_status = (RelativeLayout) findViewById(R.id.rl_orderscreen_status);
		rl_orderscreen_finishtime = (RelativeLayout) findViewById(R.id.rl_orderscreen_finishtime);
		btn_orderscreen_release = (ToggleButton) findViewById(R.id.btn_orderscreen_release);
		btn_orderscreen_executive = (ToggleButton) findViewById(R.id.btn_orderscreen_executive);
		text_orderscreen_status = (TextView) findViewById(R.id.text_orderscreen_status);
		text_orderscreen_finishtime = (TextView) findViewById(R.id.text_orderscreen_finishtime);
		btn_orderscreen_clear = (Button) findViewById(R.id.btn_orderscreen_clear);
		
		btn_orderscreen_back.setOnClickListener(this);
		img_orderscreen_ok.setOnClickListener(this);
		rl_orderscreen_status.setOnClickListener(this);
		rl_orderscreen_finishtime.setOnClickListener(this);
		
		btn_orderscreen_back.setOnClickListener(this);
		// These listeners are registered before the setChecked calls below. A change made by
		// setChecked therefore runs onCheckedChanged, which only writes the same value back into
		// the field.
		btn_orderscreen_release.setOnCheckedChangeListener(this);
		btn_orderscreen_executive.setOnCheckedChangeListener(this);
		btn_orderscreen_clear.setOnClickListener(this);
		
		edit_orderscreen_content.setText(content);
		btn_orderscreen_release.setChecked(isrelease);
		btn_orderscreen_executive.setChecked(isexecutive);
		// A status outside "", "0", "1" and "2" matches no branch and leaves the layout's own text
		// in place.
		if(AppUtil.isTrimempty(status)){
			text_orderscreen_status.setText("全部");
		}else if(status.equals("0")){
			text_orderscreen_status.setText("未完成");
		}else if(status.equals("1")){
			text_orderscreen_status.setText("已完成");
		}else if(status.equals("2")){
			text_orderscreen_status.setText("已取消");
		}
		

		// Shown as year-month-day from the parsed parts, followed by the "before" suffix. With no
		// endTime the row shows the "all" label.
		if(!AppUtil.isTrimempty(endTime)){
			String date = year+"-"+month+"-"+day;
			text_orderscreen_finishtime.setText(date+"之前");
		}else{
			text_orderscreen_finishtime.setText("全部");
		}
	}
	
	/**
	 * The choice markers are set from the status loaded in init. Each row's listener then sets
	 * status, updates the label on the main screen, shows only its own marker and closes the
	 * dialog.
	 */
	private void initpopu(){  
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
        mView = inflater.inflate(R.layout.popup_menu_orderstatus, null, true);  
        // Created with the activity as its Context. Without a title bar the dialog shows only the
        // inflated status list.
        mPop = new Dialog(mactivity); 
        mPop.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mPop.setContentView(mView);
        ll_orderstatus_all = (RelativeLayout) mView.findViewById(R.id.ll_orderstatus_all);
        ll_orderstatus_nofinish = (RelativeLayout) mView.findViewById(R.id.ll_orderstatus_nofinish);
        ll_orderstatus_finish = (RelativeLayout) mView.findViewById(R.id.ll_orderstatus_finish);
        ll_orderstatus_cancel = (RelativeLayout) mView.findViewById(R.id.ll_orderstatus_cancel);
        img_orderstatus_all = (ImageView) mView.findViewById(R.id.img_orderstatus_all);
        img_orderstatus_nofinish = (ImageView) mView.findViewById(R.id.img_orderstatus_nofinish);
        img_orderstatus_finish = (ImageView) mView.findViewById(R.id.img_orderstatus_finish);
        img_orderstatus_cancel = (ImageView) mView.findViewById(R.id.img_orderstatus_cancel);
        
		if(AppUtil.isTrimempty(status)){
			img_orderstatus_all.setVisibility(View.VISIBLE);
			img_orderstatus_nofinish.setVisibility(View.GONE);
			img_orderstatus_finish.setVisibility(View.GONE);
			img_orderstatus_cancel.setVisibility(View.GONE);
		}else if(status.equals("0")){
			img_orderstatus_all.setVisibility(View.GONE);
			img_orderstatus_nofinish.setVisibility(View.VISIBLE);
			img_orderstatus_finish.setVisibility(View.GONE);
			img_orderstatus_cancel.setVisibility(View.GONE);
		}else if(status.equals("1")){
			img_orderstatus_all.setVisibility(View.GONE);
			img_orderstatus_nofinish.setVisibility(View.GONE);
			img_orderstatus_finish.setVisibility(View.VISIBLE);
			img_orderstatus_cancel.setVisibility(View.GONE);
		}else if(status.equals("2")){
			img_orderstatus_all.setVisibility(View.GONE);
			img_orderstatus_nofinish.setVisibility(View.GONE);
			img_orderstatus_finish.setVisibility(View.GONE);
			img_orderstatus_cancel.setVisibility(View.VISIBLE);
		}
        
        // Picking "all" stores an empty status, the same value init treats as no status filter.
        ll_orderstatus_all.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				status = "";
				text_orderscreen_status.setText("全部");
				img_orderstatus_all.setVisibility(View.VISIBLE);
				img_orderstatus_nofinish.setVisibility(View.GONE);
				img_orderstatus_finish.setVisibility(View.GONE);
				img_orderstatus_cancel.setVisibility(View.GONE);
				mPop.dismiss();
			}
		});
        ll_orderstatus_nofinish.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				status = "0";
				text_orderscreen_status.setText("未完成");
				img_orderstatus_all.setVisibility(View.GONE);
				img_orderstatus_nofinish.setVisibility(View.VISIBLE);
				img_orderstatus_finish.setVisibility(View.GONE);
				img_orderstatus_cancel.setVisibility(View.GONE);
				mPop.dismiss();
			}
		});
        ll_orderstatus_finish.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				status = "1";
				text_orderscreen_status.setText("已完成");
				img_orderstatus_all.setVisibility(View.GONE);
				img_orderstatus_nofinish.setVisibility(View.GONE);
				img_orderstatus_finish.setVisibility(View.VISIBLE);
				img_orderstatus_cancel.setVisibility(View.GONE);
				mPop.dismiss();
			}
		});
        ll_orderstatus_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				status = "2";
				text_orderscreen_status.setText("已取消");
				img_orderstatus_all.setVisibility(View.GONE);
				img_orderstatus_nofinish.setVisibility(View.GONE);
				img_orderstatus_finish.setVisibility(View.GONE);
				img_orderstatus_cancel.setVisibility(View.VISIBLE);
				mPop.dismiss();
			}
		});
	}
	
	/**
	 * Tapping the status row only shows the dialog; status itself changes inside that dialog's row
	 * listeners.
	 */
	@Override
	public void onClick(View arg0) {
		switch(arg0.getId()){
			case R.id.rl_orderscreen_status:
				mPop.show();
				break;
			case R.id.rl_orderscreen_finishtime:
				popuDateDialog();
				break;
			// Resets every filter to its empty value and sends the empty set to the list screen
			// before closing. The widgets on this screen are not reset, since the screen is
			// finishing.
			case R.id.btn_orderscreen_clear:
				isrelease = false;
				isexecutive = false;
				status = "";
				content = "";
				endTime = "";
				// Any exception thrown while writing to OrderActivity.instance is dropped, and
				// finish still runs after the block.
				try{
					OrderActivity.instance.isrelease = isrelease;
					OrderActivity.instance.isexecutive = isexecutive;
					OrderActivity.instance.status = status;
					OrderActivity.instance.content = content;
					OrderActivity.instance.endTime = endTime;
					OrderActivity.instance.listview.onHeaderRefresh();
				}catch(Exception e){
					
				}
				finish();
				break;
			case R.id.btn_orderscreen_back:
				// Closes without writing anything back, so the list screen keeps its earlier
				// filters.
				finish();
				break;
			case R.id.img_orderscreen_ok:
				// The search text is read only here, at confirm time. The other filters were
				// already kept current by their listeners.
				content = edit_orderscreen_content.getText().toString().trim();
				try{
					OrderActivity.instance.isrelease = isrelease;
					OrderActivity.instance.isexecutive = isexecutive;
					OrderActivity.instance.status = status;
					OrderActivity.instance.content = content;
					OrderActivity.instance.endTime = endTime;
					OrderActivity.instance.listview.onHeaderRefresh();
				}catch(Exception e){
					
				}
				finish();
				break;
		}
	}
	
	/**
	 * Keeps the flags in step with the two toggles. Confirm or clear later copies them to the list
	 * screen.
	 */
	@Override
	public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
		switch(arg0.getId()){
			case R.id.btn_orderscreen_release:
				isrelease = arg1;
				break;
			case R.id.btn_orderscreen_executive:
				isexecutive = arg1;
				break;
		}
	}
	
	/**
	 * 选择日期
	 */
	private void popuDateDialog(){
		// The picker opens on cal. Cancelling it leaves endTime and the label as they were.
		DatePickerDialog pickerDialog = new  DatePickerDialog(mactivity,new OnDateSetListener() {  
            @Override  
            public void onDateSet(DatePicker view,   int year,int monthOfYear, int dayOfMonth) {
            	// monthOfYear counts from zero, so 1 is added. For example, monthOfYear 0 is shown
            	// as "01". Month and day are padded to two digits.
            	String date = year + "-" + String.format("%02d",monthOfYear + 1) + "-"+ String.format("%02d",dayOfMonth);
            	// Gives a 14-digit yyyyMMddHHmmss string fixed at 23:59:00 of the chosen day. Its
            	// first eight digits match what init parses.
            	endTime = String.format("%04d%02d%02d%02d%02d%02d",year,monthOfYear + 1,dayOfMonth,23,59,00);
            	text_orderscreen_finishtime.setText(date+"之前");
            	// Updates cal so the next opening of the picker starts on this day.
            	cal.set(Calendar.YEAR, year);
            	cal.set(Calendar.MONTH, monthOfYear);
            	cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            }
		},cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),cal.get(Calendar.DAY_OF_MONTH));  
		pickerDialog.show();
	}
}
