/*
 * Shows the saved lamps from the local database as a list, hands a tapped lamp to a listener, and
 * opens a menu dialog on long press to rename or delete a lamp. Setup runs in onCreate: initView
 * finds the list and header in the hosting activity's layout, then initData loads the lamps and
 * fills the adapter. Dialog callbacks write to the database first and then patch the adapter row
 * at the same index, so list positions must match the order SelectLampState returns.
 */
package com.velroto.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velroto.adapter.CollectLampStateAdapter;
import com.velroto.dialog.MenuDialog;
import com.velroto.entity.Lamp;
import com.velroto.method.LampSQLiteClass;
import com.velroto.sdk.Query;

import java.util.ArrayList;
import java.util.List;

public class CollectFragment extends Fragment implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, MenuDialog.onCollectMenuDialog {

	ListView lv_collect;
	FrameLayout fl_collect_head;
	CollectLampStateAdapter adapter;
	/**
	 * Cache of the last database read; each handler that indexes it reloads it first.
	 */
	List<Lamp> list_lamp;
	LampSQLiteClass lampSQLiteClass;
	MenuDialog dialog;
	Query query;
	
	/**
	 * Receives the lamp picked by a tap; it may stay null, in which case a tap only marks the row.
	 */
	private onCloseCollectFragment closeCollectFragment;

	public interface onCloseCollectFragment {
		public void onCloseCollect(Lamp lamp);
	}

	public void setonCloseCollectFragment(
			onCloseCollectFragment closeCollectFragment) {
		this.closeCollectFragment = closeCollectFragment;
	}

	@Override
	public void onAttach(Activity activity) {
		System.out.println("CollectFragment---onAttach");
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		System.out.println("CollectFragment---onCreate");
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		System.out.println("CollectFragment---onCreateView");
		// Returns no view of its own; the list and header are looked up in the activity's layout
		// during onCreate.
		return null;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		System.out.println("CollectFragment---onActivityCreated");
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		System.out.println("CollectFragment---onStart");
		super.onStart();
	}

	@Override
	public void onResume() {
		System.out.println("CollectFragment---onResume");
		super.onResume();
	}

	/**
	 * The header gets a tenth of the display height, e.g. a 1920-pixel display gives a 192-pixel
	 * header; this fragment handles both taps and long presses.
	 */
	private void initView() {
		WindowManager m = (WindowManager) getActivity().getSystemService(
				Context.WINDOW_SERVICE);
		Display display = m.getDefaultDisplay();
		lv_collect = (ListView) getActivity().findViewById(R.id.lv_collect);
		fl_collect_head = (FrameLayout) getActivity().findViewById(
				R.id.fl_collect_head);
		ViewGroup.LayoutParams lp_fl_collect_head = fl_collect_head
				.getLayoutParams();
		lp_fl_collect_head.height = (int) ((display.getHeight()) * 0.1);
		lv_collect.setOnItemClickListener(this);
		lv_collect.setOnItemLongClickListener(this);

	}

	/**
	 * Builds parallel name and checked lists, one entry per lamp in database order and all
	 * unchecked; the dialog is given the status bar height from getStatusHeight.
	 */
	private void initData() {
		List<String> list_name = new ArrayList<String>();
		List<Boolean> list_isChecked = new ArrayList<Boolean>();
		lampSQLiteClass = new LampSQLiteClass(getActivity());
		dialog = new MenuDialog(getActivity(), getStatusHeight(getActivity()));
		dialog.setOnCollectMenuDialog(this);
		query = Query.getInstance();
		list_lamp = lampSQLiteClass.SelectLampState();
		for (int i = 0; i < list_lamp.size(); i++) {
			Lamp lamp = list_lamp.get(i);
			String name = lamp.getName();
			list_name.add(name);
			list_isChecked.add(false);
		}

		adapter = new CollectLampStateAdapter(getActivity(), list_name,
				list_isChecked);
		lv_collect.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		adapter.setChecked(position, true);
		// Rereads the lamps so the position indexes the current database rows rather than the copy
		// loaded at start.
		list_lamp = lampSQLiteClass.SelectLampState();
		Lamp lamp = list_lamp.get(position);
		if (closeCollectFragment != null) {
			closeCollectFragment.onCloseCollect(lamp);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		TextView tv_name = (TextView) view
				.findViewById(R.id.tv_collect_listview_name);
		// Opens the menu with the row's current text and its position, which comes back as the
		// index in ondelete or onedit.
		dialog.dialogMenu(getResources().getString(R.string.rename), tv_name.getText().toString(), false, position);
		// Returning true consumes the long press, so no normal click follows once the menu opens.
		return true;
	}

	/**
	 * Takes the top of the visible window frame as the status bar height. When that is 0, it reads
	 * the status_bar_height resource id by reflection from the platform's internal dimen class and
	 * converts it to pixels. Any reflection failure is printed and the method returns 0.
	 */
	public static int getStatusHeight(Activity activity) {
		Rect rect = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		int statusHeight = rect.top;
		if (0 == statusHeight) {
			Class<?> localClass;
			try {
				localClass = Class.forName("com.android.internal.R$dimen");
				// A null instance still works for reading a static field, so an instantiation
				// failure is only printed.
				Object localObject = null;
				try {
					localObject = localClass.newInstance();
				} catch (java.lang.InstantiationException e) {
					e.printStackTrace();
				}
				// The field holds a resource id; parsing its string form gives the int that
				// getDimensionPixelSize needs.
				int i5 = Integer.parseInt(localClass
						.getField("status_bar_height").get(localObject)
						.toString());
				statusHeight = activity.getResources().getDimensionPixelSize(i5);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (Fragment.InstantiationException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
		}
		return statusHeight;
	}

	@Override
	public void ondelete(int index) {
		// Deletes by the id of the lamp at the dialog's index, then drops the same row from the
		// adapter.
		list_lamp = lampSQLiteClass.SelectLampState();
		Lamp lamp = list_lamp.get(index);
		lampSQLiteClass.DeleteLampState(lamp.getId());
		adapter.remove(index);
	}

	@Override
	public void onedit(int index, String name) {
		// Renames in the database by id, then changes only that adapter row's text.
		list_lamp = lampSQLiteClass.SelectLampState();
		Lamp lamp = list_lamp.get(index);
		lamp.setName(name);
		lampSQLiteClass.UpdateLampState(lamp, lamp.getId());
		adapter.update(name, index);
	}

	@Override
	public void onadd(Lamp lamp) {
		// Null or empty names are ignored; otherwise the lamp is inserted and its name appended as
		// the last row.
		if (lamp.getName()!=null&&!lamp.getName().equals("")) {
			lampSQLiteClass.InsertLampState(lamp);
			adapter.add(lamp.getName());
		}
	}

	@Override
	public void onPause() {
		System.out.println("CollectFragment---onPause");
		super.onPause();
	}

	@Override
	public void onStop() {
		System.out.println("CollectFragment---onStop");
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		System.out.println("CollectFragment---onDestroyView");
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		System.out.println("CollectFragment---onDestroy");
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		System.out.println("CollectFragment---onDetach");
		super.onDetach();
	}
}
