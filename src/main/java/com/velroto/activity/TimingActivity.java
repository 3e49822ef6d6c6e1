/*
 * Lets the user pick a time of day for a lamp timer and hands the remaining hours and minutes to a
 * Timing object. onCreate sizes the views relative to the screen. initData copies the lamp
 * attributes from the intent extras into a Bluetooth entity and starts a one-second runnable that
 * keeps Hour and Minute at the current time. onTimeChanged stores the picked time, shows the
 * difference, and enables the off and on buttons only when the difference is nonzero. onClick
 * recomputes the difference and sends an off, on or cancel request; the off and on requests then
 * finish the activity, and onDestroy stops the runnable and calls Query.
 */
package com.velroto.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.velroto.entity.Bluetooth;
import com.velroto.sdk.Essential;
import com.velroto.sdk.Query;
import com.velroto.sdk.Timing;

import java.util.Calendar;

public class TimingActivity extends Activity implements View.OnClickListener,TimePicker.OnTimeChangedListener
{
	/**
	 * bluetooth holds only the lamp attributes copied from the intent extras, and timing is the
	 * object the requests are sent through.
	 */
	Bluetooth bluetooth;
	Timing timing;
	TextView tv_timing_name,tv_timing_hour,tv_timing_minute;
	Button bt_timing_close,bt_timing_off_unselect,bt_timing_off_select,bt_timing_on_unselect,bt_timing_on_select,bt_timing_delete;
	ImageView iv_timing_delete;
	TimePicker tp_timing;
	FrameLayout fl_timing_title;
	Display display;
	/**
	 * Hour and Minute are the current time, refreshed by run; hour and minute are the picker's
	 * choice and stay zero until onTimeChanged first fires; time_hour and time_minute hold the
	 * difference between the two.
	 */
	int Hour,Minute,hour,minute,time_hour,time_minute;
	
	/**获取系统当前时间*/
	Handler handler = new Handler();
	/**
	 * Reschedules itself every second so the time difference computed on click stays measured from
	 * the current minute, until onDestroy removes it.
	 */
	Runnable run = new Runnable()
	{
		@Override
		public void run()
		{
			Calendar calendar = Calendar.getInstance();
			Hour = calendar.get(Calendar.HOUR_OF_DAY);
			Minute = calendar.get(Calendar.MINUTE);
			handler.postDelayed(run, 1000);
		}
	};
	
	
	/**创建Activity时调用*/
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timing);
		
		// display must be set before initUI runs, because every size in initUI is computed from
		// it; with the calls in the other order, display would still be null there.
		WindowManager m = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		display = m.getDefaultDisplay();
		
		initUI();// 初始化UI
		initData();// 初始化数据
	}
	
	
	/**初始化UI*/
	private void initUI() 
	{
		tv_timing_name = (TextView) findViewById(R.id.tv_timing_name);
		tv_timing_hour = (TextView) findViewById(R.id.tv_timing_hour);
		tv_timing_minute = (TextView) findViewById(R.id.tv_timing_minute);
		bt_timing_close = (Button) findViewById(R.id.bt_timing_close);
	    bt_timing_off_unselect = (Button) findViewById(R.id.bt_timing_off_unselect);
	    bt_timing_off_select = (Button) findViewById(R.id.bt_timing_off_select);
	    bt_timing_on_unselect = (Button) findViewById(R.id.bt_timing_on_unselect);
	    bt_timing_on_select = (Button) findViewById(R.id.bt_timing_on_select);
	    bt_timing_delete = (Button) findViewById(R.id.bt_timing_delete);
	    iv_timing_delete = (ImageView) findViewById(R.id.iv_timing_delete);
		tp_timing = (TimePicker) findViewById(R.id.tp_timing);
		fl_timing_title = (FrameLayout) findViewById(R.id.fl_timing_title);
		
		tp_timing.setIs24HourView(true);// 设置TimePicker为24小时制,否则为12小时制
		ViewGroup.LayoutParams lp_fl_timing_title = fl_timing_title.getLayoutParams();
    	// Sizes are fractions of the screen: for a 1080 by 1920 display the title bar is 192 px
    	// tall, the close button is 96 px square, and each action button is 324 px wide and 153 px
    	// tall.
    	lp_fl_timing_title.height = (int)(display.getHeight() * 0.1);
		bt_timing_close.setWidth((int)(display.getHeight() * 0.05));
		bt_timing_close.setHeight((int)(display.getHeight() * 0.05));
		bt_timing_off_unselect.setWidth((int)(display.getWidth() * 0.3));
		bt_timing_off_unselect.setHeight((int)(display.getHeight() * 0.08));
		bt_timing_off_select.setWidth((int)(display.getWidth() * 0.3));
		bt_timing_off_select.setHeight((int)(display.getHeight() * 0.08));
		bt_timing_on_unselect.setWidth((int)(display.getWidth() * 0.3));
		bt_timing_on_unselect.setHeight((int)(display.getHeight() * 0.08));
		bt_timing_on_select.setWidth((int)(display.getWidth() * 0.3));
		bt_timing_on_select.setHeight((int)(display.getHeight() * 0.08));
	    ViewGroup.LayoutParams lp_bt_timing_delete = bt_timing_delete.getLayoutParams();
	    lp_bt_timing_delete.width = (int)(display.getWidth() * 0.5);
	    lp_bt_timing_delete.height = (int)(display.getHeight() * 0.08);
	    ViewGroup.LayoutParams lp_iv_timing_delete = iv_timing_delete.getLayoutParams();
	    lp_iv_timing_delete.width = (int)(display.getWidth() * 0.2);
	    lp_iv_timing_delete.height = (int)(display.getHeight() * 0.04);
		
		bt_timing_close.setOnClickListener(this);
		bt_timing_delete.setOnClickListener(this);
		bt_timing_off_unselect.setOnClickListener(this);
		bt_timing_on_unselect.setOnClickListener(this);
		// The off and on buttons start unclickable until onTimeChanged sees a nonzero difference;
		// only the unselect variants get listeners, and the select variants are just shown in
		// their place.
		bt_timing_off_unselect.setClickable(false);
		bt_timing_on_unselect.setClickable(false);

		tp_timing.setOnTimeChangedListener(this);// 为TimePicker控件绑定监听器
	}

	
	/**初始化数据*/
	private void initData() 
	{
		timing = new Timing();
		bluetooth = new Bluetooth();
		Bundle bundle = this.getIntent().getExtras();// 绑定Bundle

		// The extras expected are name, pattern and brightness, plus red, green and blue when the
		// pattern is not the white lamp.
		bluetooth.setName(bundle.getString("name"));
		bluetooth.setLampPattern(bundle.getInt("pattern"));
		// The white lamp has a single brightness; any other pattern is treated as a colour lamp
		// with brightness and RGB.
		if (bundle.getInt("pattern") == Essential.LAMPPATTERN_WHITELAMP)
		{
			bluetooth.setWhiteLampBrightness(bundle.getInt("brightness"));
		} else
		{
			bluetooth.setColorLampBrightness(bundle.getInt("brightness"));
			bluetooth.setRed(bundle.getInt("red"));
			bluetooth.setGreen(bundle.getInt("green"));
			bluetooth.setBlue(bundle.getInt("blue"));
		}

		tv_timing_name.setText(bundle.getString("name"));

		Calendar calendar = Calendar.getInstance();// 获取系统当前时间
		Hour = calendar.get(Calendar.HOUR_OF_DAY);
		Minute = calendar.get(Calendar.MINUTE);

		tp_timing.setCurrentHour(Hour);// 将初始的小时设置为系统当前小时
		tp_timing.setCurrentMinute(Minute);// 将初始的分钟设置为系统当前分钟

		// post runs the runnable right away, and it then keeps rescheduling itself until onDestroy
		// removes it.
		handler.post(run);
	}
    

    /**Activity由创建到可看见后调用*/
    protected void onStart()
    {
    	super.onStart();
    }
	
	
	/**Activity由停止到运行后调用*/
    protected void onRestart() 
    {
        super.onRestart();
    }
	
	
    /**Activity从不可交互到可交互触发的方法*/
	protected void onResume() 
	{
		super.onResume();
	}
	
	
	/**定时按键监听器*/
	@Override
	public void onClick(View v) 
	{
            //计算第一个到第二个指定时间差
		if ((hour * 60 + minute)- (Hour * 60 + Minute) <= 0) 
		{
			time_hour = ((hour * 60 + minute)- (Hour * 60 + Minute) + 1440) / 60;
			time_minute = ((hour * 60 + minute)- (Hour * 60 + Minute) + 1440) % 60;
		} 
		else 
		{
			time_hour = ((hour * 60 + minute) - (Hour * 60 + Minute)) / 60;
			time_minute = ((hour * 60 + minute) - (Hour * 60 + Minute)) % 60;
		}

		switch (v.getId()) 
		{
			case R.id.bt_timing_close:// 关闭Activity
			finish();// 结束Activity
			break;

			case R.id.bt_timing_off_unselect:// 发送定时关灯引导码,并关闭Activity
			bt_timing_off_unselect.setVisibility(View.GONE);
			bt_timing_off_select.setVisibility(View.VISIBLE);
			bt_timing_on_unselect.setVisibility(View.VISIBLE);
			bt_timing_on_select.setVisibility(View.GONE);
			// The off request passes brightness 0. White lamps send only brightness and offset,
			// while colour lamps also pass their red, green and blue.
			if (bluetooth.getLampPattern() == Essential.LAMPPATTERN_WHITELAMP)// 发送定时关灯命令
			{
				timing.sendTiming(0, time_hour, time_minute);
			} else
			{
				timing.sendTiming(0, bluetooth.getRed(),bluetooth.getGreen(), bluetooth.getBlue(), time_hour,time_minute);
			}
			// finish leads to onDestroy, which stops the runnable and calls Query.
			finish();// 结束Activity
			break;

			case R.id.bt_timing_on_unselect:// 发送定时开灯引导码,并关闭Activity
			bt_timing_off_unselect.setVisibility(View.VISIBLE);
			bt_timing_off_select.setVisibility(View.GONE);
			bt_timing_on_unselect.setVisibility(View.GONE);
		    bt_timing_on_select.setVisibility(View.VISIBLE);
			if (bluetooth.getLampPattern() == Essential.LAMPPATTERN_WHITELAMP)// 发送定时开灯命令
			{
				// The on request passes the brightness stored from the extras for this lamp type.
				timing.sendTiming(bluetooth.getWhiteLampBrightness(), time_hour, time_minute);
			} else
			{
				timing.sendTiming(bluetooth.getColorLampBrightness(),bluetooth.getRed(), bluetooth.getGreen(),bluetooth.getBlue(), time_hour, time_minute);
			}
			finish();// 结束Activity
			break;

			// Delete passes all zeros and resets both buttons to unselected, but unlike off and on
			// it leaves the activity open.
			case R.id.bt_timing_delete:// 发送删除定时命令
			bt_timing_off_unselect.setVisibility(View.VISIBLE);
			bt_timing_off_select.setVisibility(View.GONE);
			bt_timing_on_unselect.setVisibility(View.VISIBLE);
			bt_timing_on_select.setVisibility(View.GONE);
			if (bluetooth.getLampPattern() == Essential.LAMPPATTERN_WHITELAMP)// 发送取消白光定时命令
			{
				timing.sendTiming(0, 0, 0);
			} 
			else// 发送取消彩光定时命令
			{
				timing.sendTiming(0, 0, 0, 0, 0,0);
			}
			break;

			default:
			break;
		}
	}
	
	
	/**选择的时间改变时计算并显示距当前时间的时间差*/
	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) 
	{
		// this.minute is needed because the parameter shadows the field; the comparisons below
		// read the parameter, which has the same value.
		hour = hourOfDay;
		this.minute = minute;
		System.out.println(hour + "---" + minute);
		System.out.println(Hour + "---" + Minute);

		// Example: now 22:30, picked 23:00 gives 1380 - 1350 = 30, shown as 0 h 30 min. Picked
		// 22:30 gives zero, so dashes are shown and both buttons are disabled.
		if ((hour * 60 + minute)- (Hour * 60 + Minute) < 0) 
		{
			time_hour = ((hour * 60 + minute)- (Hour * 60 + Minute) + 1440) / 60;
			time_minute = ((hour * 60 + minute)- (Hour * 60 + Minute) + 1440) % 60;
			tv_timing_hour.setText(" " + time_hour + " ");
			tv_timing_minute.setText(" " + time_minute + " ");
			bt_timing_off_unselect.setClickable(true);
			bt_timing_on_unselect.setClickable(true);
		} 
		else if ((hour * 60 + minute)- (Hour * 60 + Minute) > 0)
		{
			time_hour = ((hour * 60 + minute) - (Hour * 60 + Minute)) / 60;
			time_minute = ((hour * 60 + minute) - (Hour * 60 + Minute)) % 60;
			tv_timing_hour.setText(" " + time_hour + " ");
			tv_timing_minute.setText(" " + time_minute + " ");
			bt_timing_off_unselect.setClickable(true);
			bt_timing_on_unselect.setClickable(true);
		} 
		else 
		{
			tv_timing_hour.setText(" - ");
			tv_timing_minute.setText(" - ");
			bt_timing_off_unselect.setClickable(false);
			bt_timing_on_unselect.setClickable(false);
		}
	}
	
	
	/**Activity从可交互到不可交互触发的方法*/
	protected void onPause()
	{
		super.onPause();
	}
	
	
	/**Activity从运行到停止时执行*/
	@Override
	protected void onStop() 
	{
		super.onStop();
	}
	
	
	/**Activity从运行到销毁时执行*/
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// Removing the callback ends the self-rescheduling loop, which would otherwise keep
		// posting to the handler after the activity is gone.
		handler.removeCallbacks(run);
		Query.getInstance().QueryTime();//发送查询定时状态命令
	}
}
