/*
 * Draws a colour wheel bitmap with a movable marker and reports the colour under the finger to a
 * listener as red, green and blue. Every size and position is a fraction of the display height,
 * set once in init, which each constructor calls before the view can draw. A touch inside the
 * wheel moves the marker there and samples the wheel bitmap. A touch outside pins the marker to
 * the rim and reports no colour.
 */
package com.velroto.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.velroto.activity.R;

public class MainColorPickerView extends View {

	Bitmap bitmap_range;
	Bitmap bitmap_picker;

	int range_width;
	int range_height;
	int picker_width;
	int picker_height;

	float rangeCenterX;
	float rangeCenterY;
	float rangeR;

	float pickerR;

	float rangeX;
	float rangeY;
	float pickerX = 0;
	float pickerY = 0;

	float pickerCenterX;
	float pickerCenterY;

	// 是否移动？
	boolean isMove = false;

	Display display;
	Paint paint;
	SharedPreferences sp;

	Context context;

	onColorChangedListener colorChangedListener;

	public MainColorPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		init();
	}

	public MainColorPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public MainColorPickerView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public void setColorChangedListener(onColorChangedListener colorChangedListener) {
		this.colorChangedListener = colorChangedListener;
	}

	public void init() {
		WindowManager m = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		display = m.getDefaultDisplay();

		// 尺寸按屏幕高度比例计算
		range_width = (int) (display.getHeight() * 0.4);
		range_height = (int) (display.getHeight() * 0.4);
		rangeR = (int) (display.getHeight() * 0.2);
		rangeX = (int) (display.getHeight() * 0.025);
		rangeY = (int) (display.getHeight() * 0.025);
		// Example with a display height of 1000: the 400 by 400 wheel is drawn at (25, 25), so its
		// centre is (225, 225) and its radius is 200.
		rangeCenterX = (int) (display.getHeight() * 0.225);
		rangeCenterY = (int) (display.getHeight() * 0.225);
		picker_width = (int) (display.getHeight() * 0.05);
		picker_height = (int) (display.getHeight() * 0.05);
		pickerR = (int) (display.getHeight() * 0.025);
		// For that height the 50-pixel marker starts at (200, 200), which puts its centre on the
		// wheel centre.
		pickerX = (int) (display.getHeight() * 0.2);
		pickerY = (int) (display.getHeight() * 0.2);

		Bitmap bm_range = BitmapFactory.decodeResource(context.getResources(), R.drawable.color_range);
		bitmap_range = Bitmap.createScaledBitmap(bm_range, range_width, range_height, true);

		Bitmap bm_picker = BitmapFactory.decodeResource(context.getResources(), R.drawable.color_picker);
		bitmap_picker = Bitmap.createScaledBitmap(bm_picker, picker_width, picker_height, true);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(bitmap_range, rangeX, rangeY, paint);
		canvas.drawBitmap(bitmap_picker, pickerX, pickerY, paint);
		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Stays 0 for touches outside the wheel, and that keeps the listener from being called.
		int pixel = 0;
		pickerCenterX = event.getX();
		pickerCenterY = event.getY();

		double touchR = Math.sqrt(Math.pow(rangeCenterX - pickerCenterX, 2.0)
				+ Math.pow(rangeCenterY - pickerCenterY, 2.0));

		// Example, height 1000: a touch at (325, 225) lies 100 from the centre, so the marker
		// moves to (300, 200) and bitmap pixel (300, 200) is sampled.
		if (touchR <= rangeR) {
			pickerX = event.getX() - pickerR;
			pickerY = event.getY() - pickerR;

			// Touch coordinates are shifted by the bitmap's 0.025 offset into bitmap pixel space; a
			// touch on the right or bottom rim can land one past the last pixel, so it takes the last.
			pixel = bitmap_range.getPixel(Math.min((int) (pickerCenterX - (display.getHeight() * 0.025)), range_width - 1),
					Math.min((int) (pickerCenterY - (display.getHeight() * 0.025)), range_height - 1));
		} else {
			// 触点在色盘外时，选取器沿色盘边缘移动
			double r = getRad(rangeCenterX, rangeCenterY, pickerCenterX, pickerCenterY);

			// Puts the marker centre on the rim at the touch angle; a touch at (700, 225) gives
			// angle 0 and a marker at (400, 200).
			pickerX = (float) (rangeR * Math.cos(r) + rangeCenterX - pickerR);
			pickerY = (float) (rangeR * Math.sin(r) + rangeCenterY - pickerR);

			pickerCenterX = (float) (pickerX + (display.getHeight() * 0.04));
			pickerCenterY = (float) (pickerY + (display.getHeight() * 0.04));
			System.out.println("X:" + pickerX + "-Y:" + pickerY);

		}

		// A sampled pixel of exactly 0, which is fully transparent black, is not reported either.
		if (colorChangedListener != null && pixel != 0) {
			colorChangedListener.colorChanged(Color.red(pixel), Color.green(pixel), Color.blue(pixel));
		}

		invalidate();
		// Returning true consumes every event, so move events keep arriving and a drag updates the
		// marker continuously.
		return true;
	}

	/**
	 * Gives the angle in radians from the first point to the second, from -π to π, with screen y
	 * growing downward. acos yields 0 to π, and the sign turns negative when the second point lies
	 * above the first. The two points must differ; onTouchEvent calls this only for touches beyond
	 * the radius.
	 */
	public double getRad(float px1, float py1, float px2, float py2) {
		float dy = (py2 - py1);
		float dx = (px2 - px1);
		float Hypotenuse = (float) Math.sqrt(Math.pow(dy, 2) + Math.pow(dx, 2));

		float cosAngle = dx / Hypotenuse;
		float rad = (float) Math.acos(cosAngle);
		if (py2 < py1) {
			rad = -rad;
		}
		return rad;
	}

	public interface onColorChangedListener {
		void colorChanged(int r, int g, int b);
	}
}
