/*
 * Lists the stored GPS records from GpsDB as inflated rows appended to the layout lin, and lets
 * the user select and delete them. The button but_set switches between browsing and edit mode.
 * Edit mode shows each row's radio button and the delete text. Tapping that text asks for
 * confirmation, deletes every checked row's key, then notiy rebuilds all rows from the database.
 * mLinearLayout, mRadioButton and rowKeys are parallel by index, so rows must be built in cursor
 * order with the key stored before buildRow runs. MyAdapter and showDeleteDialog render and delete
 * records through a separate Gps list.
 */
package com.velroto.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.velroto.entity.Gps;
import com.velroto.helper.GpsDB;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LostAddressListFragment extends Fragment implements
		OnClickListener {
	private List<Gps> list;
	private MyAdapter adapter;
	private ListView lv;
	LinearLayout lin;
	TextView text;
	Button but_set;
	private View view;
	/**
	 * True in browsing mode, where radio buttons are hidden and row taps do nothing; false in edit
	 * mode.
	 */
	Boolean isBrowsing = true;
	/**
	 * Row keys by position, matching mRadioButton index for index; sized to the cursor each time
	 * the rows are built.
	 */
	String[] rowKeys = new String[1024];
	/**
	 * Next free slot in rowKeys while rows are built, so it equals the number of rows built so
	 * far.
	 */
	int id = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = View.inflate(getActivity(), R.layout.gpslb, null);
		// Resetting to zero keeps rowKeys aligned with the row lists rebuilt just below.
		id = 0;
		mLinearLayout = new ArrayList<LinearLayout>();
		mRadioButton = new ArrayList<RadioButton>();
		lin = (LinearLayout) view.findViewById(R.id.lin);
		text = (TextView) view.findViewById(R.id.textView1);
		text.setOnClickListener(this);
		but_set = (Button) view.findViewById(R.id.button1);
		but_set.setOnClickListener(this);
		Cursor c = GpsDB.queryGpsAll(getActivity());
		// With an empty table the array has length zero and the loop below never runs, leaving lin
		// empty.
		rowKeys = new String[c.getCount()];
		while (c.moveToNext()) {
			// Column 0 is the key later passed to GpsDB.deleteGps, and its slot equals this row's
			// index in mRadioButton.
			rowKeys[id++] = c.getString(0);
			// Columns 1 to 3 give name, site and time; buildRow appends to mLinearLayout and
			// mRadioButton, which keeps them in step with rowKeys.
			lin.addView(buildRow(c.getString(1), c.getString(2), c.getString(3)));
		}
		c.close();
		initData();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Inflates one row and fills its three texts. It registers the row container and radio button
	 * in the parallel lists, wires their tap handlers, and returns the root for the caller to add
	 * to lin.
	 */
	public LinearLayout buildRow(String name, String site, String time) {
		// 加载布局文件
		LinearLayout lin_w = (LinearLayout) LayoutInflater.from(getActivity())
				.inflate(R.layout.gpslbw, null);

		final LinearLayout lino = (LinearLayout) lin_w.findViewById(R.id.lin0);
		mLinearLayout.add(lino);
		TextView text1 = (TextView) lin_w.findViewById(R.id.textView1);
		text1.setText(name);
		TextView text2 = (TextView) lin_w.findViewById(R.id.textView2);
		text2.setText(time);
		TextView text3 = (TextView) lin_w.findViewById(R.id.textView3);
		// The site text is shown only when the default locale's language is "zh"; otherwise it is
		// left empty.
		if (Locale.getDefault().getLanguage().equals("zh")) {
			text3.setText(site);
		} else {
			text3.setText("");
		}

		final RadioButton radioButton = (RadioButton) lin_w
				.findViewById(R.id.radioButton);
		mRadioButton.add(radioButton);

		radioButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The tap has already checked an unchecked button; a tap on a button that was
				// checked before it (kept in the tag) unchecks it, so a single radio button can be
				// turned off again.
				if (Boolean.TRUE.equals(radioButton.getTag())) {
					radioButton.setChecked(false);
				} else {

				}
				// Example: the first tap checks it and stores true; the second finds true,
				// unchecks it and stores false; the third checks it again.
				radioButton.setTag(radioButton.isChecked());
			}
		});
		// In edit mode a tap anywhere on the row flips the radio button. It also refreshes the
		// tag, so the radio button's own handler sees the current state on its next tap.
		lino.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 仅在编辑模式下切换选中状态
				if (isBrowsing == true) {
				} else {
					if (radioButton.isChecked()) {
						radioButton.setChecked(false);
					} else {
						radioButton.setChecked(true);
					}
					radioButton.setTag(radioButton.isChecked());
				}

			}

		});

		return lin_w;
	}

	private void initData() {

	}

	/**
	 * Deletes by the record's time value as its key, then drops it from list and redraws through
	 * the adapter; Cancel only closes the dialog.
	 */
	protected void showDeleteDialog(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.delete);
		builder.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String time = list.get(position).getTime();
						// 在要数据库中删除
						GpsDB.deleteGps(getActivity(), time);// 删除数据

						// 在集合中删除数据
						list.remove(position);
						adapter.notifyDataSetChanged();
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.show();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Same index in both lists means the same row, matching rowKeys; both are replaced wholesale
	 * in onCreateView and notiy.
	 */
	private ArrayList<LinearLayout> mLinearLayout;
	private ArrayList<RadioButton> mRadioButton;

	/**
	 * Handles only two views: but_set toggles the mode, and the delete text opens the confirmation
	 * dialog.
	 */
	@Override
	public void onClick(View v) {
		if (v == but_set) {
			if (isBrowsing == true) {
				text.setVisibility(View.VISIBLE);
				isBrowsing = false;
				but_set.setText("完成");
				// Entering edit mode shows every radio button and gives rows the lin_but
				// background; leaving hides them and paints rows white.
				for (int i = 0; i < mRadioButton.size(); i++) {
					mRadioButton.get(i).setVisibility(View.VISIBLE);
				}
				for (int i = 0; i < mLinearLayout.size(); i++) {
					mLinearLayout.get(i).setBackgroundResource(R.drawable.lin_but);
				}
			} else {
				text.setVisibility(View.GONE);
				isBrowsing = true;
				but_set.setText("edit");
				for (int i = 0; i < mRadioButton.size(); i++) {
					mRadioButton.get(i).setVisibility(View.GONE);
				}
				for (int i = 0; i < mLinearLayout.size(); i++) {
					mLinearLayout.get(i).setBackgroundColor(Color.WHITE);
				}
			}
		}
		if (v == text) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("是否删除选中的记录？");
		// "OK" sits on the negative button and performs the delete; "NO" has an empty handler, so
		// it only closes the dialog.
		builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				// Index y in mRadioButton matches rowKeys[y], so each checked row deletes its own key.
				for (int y = 0; y < mRadioButton.size(); y++) {
					if (mRadioButton.get(y).isChecked()) {
						GpsDB.deleteGps(getActivity(), rowKeys[y]);
					}
				}
				// Without the rebuild, deleted rows would stay on screen and rowKeys would still
				// hold their removed keys.
				notiy();
			}
		});
		builder.setNeutralButton("NO", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
		}
	}

	/**
	 * Clears lin and builds its rows again from what is left in the database.
	 */
	private void notiy() {

		// Repeats onCreateView's build: the counter and both lists start fresh so new indexes line
		// up with the new rowKeys.
		id = 0;
		mLinearLayout = new ArrayList<LinearLayout>();
		mRadioButton = new ArrayList<RadioButton>();
		lin = (LinearLayout) view.findViewById(R.id.lin);
		// lin still holds the old rows; without clearing, each rebuild would append duplicates.
		lin.removeAllViews();
		text = (TextView) view.findViewById(R.id.textView1);
		text.setOnClickListener(this);
		but_set = (Button) view.findViewById(R.id.button1);
		but_set.setOnClickListener(this);
		Cursor c = GpsDB.queryGpsAll(getActivity());
		rowKeys = new String[c.getCount()];
		while (c.moveToNext()) {
			rowKeys[id++] = c.getString(0);
			lin.addView(buildRow(c.getString(1), c.getString(2), c.getString(3)));
		}
		c.close();
	}

	/**
	 * Counts and items come from the fragment's list field, not from the gps field given to the
	 * constructor.
	 */
	private class MyAdapter extends BaseAdapter {
		private List<Gps> gps;// 定义一个用来存放对象的集合gps

		public MyAdapter(List<Gps> gps) {
			this.gps = gps;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row already carries its ViewHolder in the tag, so the lookups run only
			// once per inflated view.
			if (convertView == null) {
				convertView = View.inflate(getActivity(), R.layout.lost_list,
						null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.address = (TextView) convertView
						.findViewById(R.id.tv_address);
				holder.jindu = (TextView) convertView
						.findViewById(R.id.tv_jindu);
				holder.weidu = (TextView) convertView
						.findViewById(R.id.tv_weidu);
				holder.time = (TextView) convertView.findViewById(R.id.tv_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Gps gps = list.get(position);
			holder.name.setText(gps.getDeviceAddress());
			holder.address.setText(gps.getLostAddress());
			// The stored value is a comma-separated pair: "113.2,23.1" puts "113.2" in jindu and
			// "23.1" in weidu.
			holder.jindu.setText(gps.getJindu().split(",")[0]);
			holder.weidu.setText(gps.getJindu().split(",")[1]);
			holder.time.setText(gps.getTime());
			return convertView;
		}
	}

	static class ViewHolder {
		TextView name;
		TextView address;
		TextView jindu;
		TextView weidu;
		TextView time;
	}
}
