/*
 * A ListView adapter that draws each name with a selected or unselected background and button,
 * chosen by the flag at the same index. The constructor keeps the caller's two lists by reference,
 * so add, update, remove and setChecked change those lists in place. Each of them then calls
 * notifyDataSetChanged so the list redraws.
 */
package com.velroto.adapter;

import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velroto.activity.R;

import java.util.List;

/**
 * Holds two parallel lists indexed by position; callers must keep them the same length, and at
 * most one entry is checked, which add and setChecked enforce.
 */
public class CollectLampStateAdapter extends BaseAdapter 
{
	Context context;
	List<String> list_name;
	List<Boolean> list_isChecked;
	
	public void add(String name)
	{
		// The previously checked entry is cleared first, so a newly added name always becomes the
		// single checked one.
		int i = list_isChecked.indexOf(true);
		if(i>=0)
		{
			list_isChecked.set(i, false);
		}
		list_name.add(name);
		list_isChecked.add(true);
		notifyDataSetChanged();
	}
	
	public void update(String name,int position)
	{
		list_name.set(position, name);
		notifyDataSetChanged();
	}
	
	
	public void remove(int position)
	{
		// Both lists lose the same index so they stay parallel; removing the checked entry leaves
		// nothing checked.
		list_name.remove(position);
		list_isChecked.remove(position);
		notifyDataSetChanged();
	}
	
	
	public void setChecked(int position,boolean isSelect)
	{
		// The old checked entry is cleared before the new flag is set, so passing false leaves no
		// entry checked.
		int i = list_isChecked.indexOf(true);
		if(i>=0)
		{
			list_isChecked.set(i, false);
		}
		list_isChecked.set(position, isSelect);
		notifyDataSetChanged();
	}
	
	
	public CollectLampStateAdapter(Context context,List<String> list_name,List<Boolean> list_isChecked) 
	{
		this.context = context;
		this.list_name = list_name;
		this.list_isChecked = list_isChecked;
	}
	
	
	@Override
	public int getCount() 
	{
		return list_name.size();
	}

	@Override
	public Object getItem(int position)
	{
		return list_name.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// A fresh row is inflated on every call and convertView is ignored, so sizes and state are
		// recomputed each time.
		View view = LayoutInflater.from(context).inflate(R.layout.collect_listview, null); //动态加载布局
		FrameLayout fl_collect_listview = (FrameLayout)view.findViewById(R.id.fl_collect_listview);
		TextView tv_name = (TextView)view.findViewById(R.id.tv_collect_listview_name);
		Button bt_select = (Button)view.findViewById(R.id.bt_collect_listview_select);
		Button bt_unselect = (Button)view.findViewById(R.id.bt_collect_listview_unselect);
		
		WindowManager m = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display display = m.getDefaultDisplay();
		
		ViewGroup.LayoutParams lp = fl_collect_listview.getLayoutParams();
		// On a 1280 px tall display the row is 76 px tall and each button is 38 px square.
		lp.height = (int)(display.getHeight() * 0.06);
		bt_select.setWidth((int)(display.getHeight() * 0.03));
		bt_select.setHeight((int)(display.getHeight() * 0.03));
		bt_unselect.setWidth((int)(display.getHeight() * 0.03));
		bt_unselect.setHeight((int)(display.getHeight() * 0.03));
		
		String name = list_name.get(position);
		Boolean isChecked = list_isChecked.get(position);
		
		tv_name.setText(name);
		if(isChecked)
		{
			fl_collect_listview.setBackgroundResource(R.drawable.bg_listview_select);
			bt_select.setVisibility(View.VISIBLE);
			bt_unselect.setVisibility(View.GONE);
		}
		else
		{
			fl_collect_listview.setBackgroundResource(R.drawable.bg_listview_unselect);
			bt_select.setVisibility(View.GONE);
			bt_unselect.setVisibility(View.VISIBLE);
		}
		
		((ViewGroup) view).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);//阻止item中的子控件获取焦点
		// Blocking focus on the children lets taps go to the list item itself rather than to its
		// buttons.
		return view;
	}	
}
