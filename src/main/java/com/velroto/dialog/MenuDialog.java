/*
 * Shows a small popup beside a list row with edit and delete buttons, a rename dialog opened from
 * its edit button, and a dialog that names a Lamp before adding it. Every button in the three
 * layouts uses this object as its click listener, and onClick tells them apart by view ID. The
 * shared fields carry state between steps: dialogMenu stores title, name and index for the rename
 * dialog and for onClick, dialogMenuAdd stores the lamp, and `dialog` always holds the dialog
 * shown last, which is the one dismissed. Results go out through the two listener interfaces, and
 * each one that has been set is called. All sizes and offsets are fractions of the screen size
 * read once in the constructor.
 */
package com.velroto.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velroto.activity.R;
import com.velroto.entity.Lamp;

public class MenuDialog implements OnClickListener {

	Context context;
	LayoutInflater inflater;
	Dialog dialog;

	int width;
	int height;
	/**
	 * Height passed in by the caller, subtracted from the screen height when the popup's vertical
	 * offset is computed in dialogMenu.
	 */
	int stateHeight;

	String title;
	String name;
	int index;

	Button bt_dialog_menu_add_ok;
	EditText et_dialog_menu_add;
	Button bt_dialog_menu_edit_ok;
	EditText et_dialog_menu_edit;
	Lamp lamp;
	boolean isAdd;

	/**
	 * Reads the display size once, so every dialog built later is sized from these values even if
	 * the screen changes afterwards.
	 */
	public MenuDialog(Context context, int stateHeight) {
		this.context = context;
		this.stateHeight = stateHeight;
		WindowManager m = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = m.getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();
	}

	/**
	 * Must be called before the edit path is used, because dialogMenuEdit and onClick read the
	 * title, name and index stored here.
	 */
	public void dialogMenu(String title, String name, Boolean direction,
			int index) {

		this.title = title;
		this.name = name;
		this.index = index;

		dialog = new Dialog(context, R.style.MenuDialog);
		inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.dialog_menu, null);

		Button bt_dialog_menu_edit = (Button) view
				.findViewById(R.id.bt_dialog_menu_edit);
		Button bt_dialog_menu_delete = (Button) view
				.findViewById(R.id.bt_dialog_menu_delete);
		Window window = dialog.getWindow();
		LayoutParams lp = window.getAttributes();
		// The two branches differ only in horizontal side and one row of vertical offset. With
		// height 1000, stateHeight 50 and index 0, the true branch gives y = 1000*(0.1+0.06-0.03)
		// - 950*0.5 = 130 - 475 = -345. The false branch gives 70 - 475 = -405, which is
		// 0.06*height lower.
		if (direction) {
			lp.x = -(int) (width * 0.1);
			lp.y = (int) (height * (0.1 + 0.06 * (index + 1) - 0.03)
					- (height - stateHeight) * 0.5);
		} else {
			lp.x = (int) (width * 0.1);
			lp.y = (int) (height * (0.1 + 0.06 * index - 0.03) - (height - stateHeight)
					* 0.5);
		}
		// The popup is 0.24 of the screen width so that it fits exactly the two buttons of 0.12
		// each set below.
		lp.width = (int) (width * 0.24);
		lp.height = (int) (height * 0.06);
		ViewGroup.LayoutParams lp_bt_dialog_menu_edit = bt_dialog_menu_edit
				.getLayoutParams();
		lp_bt_dialog_menu_edit.width = (int) (width * 0.12);
		lp_bt_dialog_menu_edit.height = (int) (height * 0.06);
		ViewGroup.LayoutParams lp_bt_dialog_menu_delete = bt_dialog_menu_delete
				.getLayoutParams();
		lp_bt_dialog_menu_delete.width = (int) (width * 0.12);
		lp_bt_dialog_menu_delete.height = (int) (height * 0.06);
		// The changed attributes only reach the window once they are written back here.
		window.setAttributes(lp);

		bt_dialog_menu_edit.setOnClickListener(this);
		bt_dialog_menu_delete.setOnClickListener(this);
		dialog.setContentView(view);
		dialog.show();
	}

	/**
	 * Replaces the `dialog` field, so later dismiss calls in onClick close this rename dialog
	 * rather than the popup. The text starts from the name stored by dialogMenu.
	 */
	private void dialogMenuEdit(String title) {

		dialog = new Dialog(context, R.style.MenuEditDialog);
		inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.dialog_menu_edit, null);

		LinearLayout linear_dialog_menu_edit = (LinearLayout) view
				.findViewById(R.id.linear_dialog_menu_edit);
		TextView tv_dialog_menu_edit = (TextView) view
				.findViewById(R.id.tv_dialog_menu_edit);
		et_dialog_menu_edit = (EditText) view
				.findViewById(R.id.et_dialog_menu_edit);
		Button bt_dialog_menu_edit_remov = (Button) view
				.findViewById(R.id.bt_dialog_menu_edit_remov);
		Button bt_dialog_menu_edit_no = (Button) view
				.findViewById(R.id.bt_dialog_menu_edit_no);
		bt_dialog_menu_edit_ok = (Button) view
				.findViewById(R.id.bt_dialog_menu_edit_ok);
		ImageView iv_dialog_menu_edit_no = (ImageView) view
				.findViewById(R.id.iv_dialog_menu_edit_no);
		ImageView iv_dialog_menu_edit_ok = (ImageView) view
				.findViewById(R.id.iv_dialog_menu_edit_ok);

		Window window = dialog.getWindow();
		LayoutParams lp = window.getAttributes();
		lp.width = (int) (width * 0.6);
		lp.height = (int) (height * 0.24);
		ViewGroup.LayoutParams lp_et_dialog_menu_edit = et_dialog_menu_edit
				.getLayoutParams();
		lp_et_dialog_menu_edit.width = (int) (width * 0.5);
		lp_et_dialog_menu_edit.height = (int) (height * 0.05);
		ViewGroup.LayoutParams lp_linear_dialog_menu_edit = linear_dialog_menu_edit
				.getLayoutParams();
		lp_linear_dialog_menu_edit.width = (int) (width * 0.6);
		lp_linear_dialog_menu_edit.height = (int) (height * 0.24);
		ViewGroup.LayoutParams lp_bt_dialog_menu_edit_remov = bt_dialog_menu_edit_remov
				.getLayoutParams();
		// Both sides are taken from the height, so the clear button stays square whatever the
		// screen's aspect ratio.
		lp_bt_dialog_menu_edit_remov.width = (int) (height * 0.03);
		lp_bt_dialog_menu_edit_remov.height = (int) (height * 0.03);
		ViewGroup.LayoutParams lp_iv_dialog_menu_edit_no = iv_dialog_menu_edit_no
				.getLayoutParams();
		lp_iv_dialog_menu_edit_no.width = (int) (width * 0.1);
		lp_iv_dialog_menu_edit_no.height = (int) (height * 0.04);
		ViewGroup.LayoutParams lp_iv_dialog_menu_edit_ok = iv_dialog_menu_edit_ok
				.getLayoutParams();
		lp_iv_dialog_menu_edit_ok.width = (int) (width * 0.1);
		lp_iv_dialog_menu_edit_ok.height = (int) (height * 0.04);
		window.setAttributes(lp);

		tv_dialog_menu_edit.setText(title);
		et_dialog_menu_edit.setText(name);
		// Puts the cursor at the end of the prefilled name.
		et_dialog_menu_edit.setSelection(et_dialog_menu_edit.getText()
				.toString().length());
		bt_dialog_menu_edit_no.setOnClickListener(this);
		bt_dialog_menu_edit_ok.setOnClickListener(this);
		bt_dialog_menu_edit_remov.setOnClickListener(this);
		// The OK button here is not made unclickable at the start, because the field already holds
		// the stored name. It only becomes unclickable when the text is emptied.
		et_dialog_menu_edit.addTextChangedListener(new TextWatcher() {
			int start;
			int count;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				System.out.println(s.length() + "-" + start + "-" + before + "-" + count);
				if (s.length() == 0) {
					if (bt_dialog_menu_edit_ok != null)
						bt_dialog_menu_edit_ok.setClickable(false);
				} else if (s.length() > 0) {
					if (bt_dialog_menu_edit_ok != null)
						bt_dialog_menu_edit_ok.setClickable(true);
				}
				// Keeps the range of the latest change so that afterTextChanged can remove exactly
				// those characters.
				this.start = start;
				this.count = count;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			// The byte count uses the platform default encoding, so a multibyte character counts
			// as more than one. Example: with 20 bytes typed, inserting one more character at
			// position 20 gives start 20 and count 1, so the range [20, 21) is deleted again.
			@Override
			public void afterTextChanged(Editable s) {
				// Undo the last insertion once the name exceeds 20 bytes
				if (bt_dialog_menu_edit_ok != null
						&& et_dialog_menu_edit.getText().toString().getBytes().length > 20) {
					s.delete(start, start + count);
				}
			}

		});
		dialog.setContentView(view);
		dialog.show();
	}

	/**
	 * Keeps the lamp so that the OK branch in onClick can rename it and pass it on.
	 */
	public void dialogMenuAdd(String title, Lamp lamp) {

		this.lamp = lamp;

		dialog = new Dialog(context, R.style.MenuEditDialog);
		inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.dialog_menu_add, null);

		LinearLayout linear_dialog_menu_add = (LinearLayout) view
				.findViewById(R.id.linear_dialog_menu_add);
		TextView tv_dialog_menu_add = (TextView) view
				.findViewById(R.id.tv_dialog_menu_add);
		et_dialog_menu_add = (EditText) view
				.findViewById(R.id.et_dialog_menu_add);
		Button bt_dialog_menu_add_remov = (Button) view
				.findViewById(R.id.bt_dialog_menu_add_remov);
		Button bt_dialog_menu_add_no = (Button) view
				.findViewById(R.id.bt_dialog_menu_add_no);
		bt_dialog_menu_add_ok = (Button) view
				.findViewById(R.id.bt_dialog_menu_add_ok);
		ImageView iv_dialog_menu_add_no = (ImageView) view
				.findViewById(R.id.iv_dialog_menu_add_no);
		ImageView iv_dialog_menu_add_ok = (ImageView) view
				.findViewById(R.id.iv_dialog_menu_add_ok);

		Window window = dialog.getWindow();
		LayoutParams lp = window.getAttributes();
		lp.width = (int) (width * 0.6);
		lp.height = (int) (height * 0.24);
		// Only the add dialog is made slightly transparent.
		lp.alpha = 0.9f;
		ViewGroup.LayoutParams lp_et_dialog_menu_add = et_dialog_menu_add
				.getLayoutParams();
		lp_et_dialog_menu_add.width = (int) (width * 0.5);
		lp_et_dialog_menu_add.height = (int) (height * 0.05);
		ViewGroup.LayoutParams lp_linear_dialog_menu_add = linear_dialog_menu_add
				.getLayoutParams();
		lp_linear_dialog_menu_add.width = (int) (width * 0.6);
		lp_linear_dialog_menu_add.height = (int) (height * 0.24);
		ViewGroup.LayoutParams lp_bt_dialog_menu_add_remov = bt_dialog_menu_add_remov
				.getLayoutParams();
		lp_bt_dialog_menu_add_remov.width = (int) (height * 0.03);
		lp_bt_dialog_menu_add_remov.height = (int) (height * 0.03);
		ViewGroup.LayoutParams lp_iv_dialog_menu_add_no = iv_dialog_menu_add_no
				.getLayoutParams();
		lp_iv_dialog_menu_add_no.width = (int) (width * 0.1);
		lp_iv_dialog_menu_add_no.height = (int) (height * 0.04);
		ViewGroup.LayoutParams lp_iv_dialog_menu_add_ok = iv_dialog_menu_add_ok
				.getLayoutParams();
		lp_iv_dialog_menu_add_ok.width = (int) (width * 0.1);
		lp_iv_dialog_menu_add_ok.height = (int) (height * 0.04);
		window.setAttributes(lp);

		tv_dialog_menu_add.setText(title);
		bt_dialog_menu_add_no.setOnClickListener(this);
		// setOnClickListener makes a view clickable, so the setClickable(false) below has to come
		// after it to take effect.
		bt_dialog_menu_add_ok.setOnClickListener(this);
		// The name starts empty, so OK can't be clicked until something is typed.
		bt_dialog_menu_add_ok.setClickable(false);
		bt_dialog_menu_add_remov.setOnClickListener(this);
		et_dialog_menu_add.addTextChangedListener(new TextWatcher() {
			int start;
			int count;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				if (s.length() == 0) {
					if (bt_dialog_menu_add_ok != null)
						bt_dialog_menu_add_ok.setClickable(false);
				} else if (s.length() > 0) {
					if (bt_dialog_menu_add_ok != null)
						bt_dialog_menu_add_ok.setClickable(true);
				}
				// Same record-then-trim scheme as the rename dialog, against the add field and its
				// 20-byte limit.
				this.start = start;
				this.count = count;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Undo the last insertion once the name exceeds 20 bytes
				if (bt_dialog_menu_add_ok != null
						&& et_dialog_menu_add.getText().toString().getBytes().length > 20) {
					s.delete(start, start + count);
				}
			}

		});
		dialog.setContentView(view);
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		// IDs from all three layouts arrive here. A branch only touches the fields set by the
		// method that built the dialog on screen.
		switch (v.getId()) {
		// Closes the popup first, because dialogMenuEdit overwrites `dialog` with the new rename
		// dialog.
		case R.id.bt_dialog_menu_edit:
			dialog.dismiss();
			dialogMenuEdit(title);
			break;
		// Both listeners get the index given to dialogMenu, if each has been set.
		case R.id.bt_dialog_menu_delete:
			if (onBluetoothMenuDialog != null) {
				onBluetoothMenuDialog.ondelete(index);
			}
			if (onCollectMenuDialog != null) {
				onCollectMenuDialog.ondelete(index);
			}
			dialog.dismiss();
			break;
		case R.id.bt_dialog_menu_add_remov:
			// Clearing the text fires the watcher with an empty string, which makes OK unclickable
			// again.
			et_dialog_menu_add.setText("");
			break;
		case R.id.bt_dialog_menu_add_no:
			dialog.dismiss();
			break;
		// The same Lamp object passed to dialogMenuAdd is renamed and handed on, so this path
		// needs setOnCollectMenuDialog to have been called.
		case R.id.bt_dialog_menu_add_ok:
			String name_add = et_dialog_menu_add.getText().toString();
			lamp.setName(name_add);
			onCollectMenuDialog.onadd(lamp);
			dialog.dismiss();
			break;
		case R.id.bt_dialog_menu_edit_remov:
			et_dialog_menu_edit.setText("");
			break;
		case R.id.bt_dialog_menu_edit_no:
			dialog.dismiss();
			break;
		case R.id.bt_dialog_menu_edit_ok:
			// The edited name goes to each listener that has been set, together with the index
			// stored by dialogMenu.
			String name_edit = et_dialog_menu_edit.getText().toString();
			if (onBluetoothMenuDialog != null) {
				onBluetoothMenuDialog.onedit(index, name_edit);
			}
			if (onCollectMenuDialog != null) {
				onCollectMenuDialog.onedit(index, name_edit);
			}
			dialog.dismiss();
			break;
		}
	}

	/**
	 * Receives rename and delete results for the row index given to dialogMenu.
	 */
	public interface onBluetoothMenuDialog {
		public void onedit(int index, String name);

		public void ondelete(int index);
	}
	/**
	 * Stays null until its setter is called, and onClick skips it while it is null.
	 */
	private onBluetoothMenuDialog onBluetoothMenuDialog;
	public void setOnBluetoothMenuDialog(
			onBluetoothMenuDialog onBluetoothMenuDialog) {
		this.onBluetoothMenuDialog = onBluetoothMenuDialog;
	}

	/**
	 * Like onBluetoothMenuDialog, but it also receives the named Lamp from the add dialog.
	 */
	public interface onCollectMenuDialog {
		public void onadd(Lamp lamp);
		public void onedit(int index, String name);
		public void ondelete(int index);
	}
	/**
	 * Unlike the edit and delete branches, the add OK branch calls this without checking for null.
	 */
	private onCollectMenuDialog onCollectMenuDialog;
	public void setOnCollectMenuDialog(
			onCollectMenuDialog onCollectMenuDialog) {
		this.onCollectMenuDialog = onCollectMenuDialog;
	}
}
