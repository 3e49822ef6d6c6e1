package com.velroto.entity;

import android.app.Activity;
import android.os.Vibrator;

public class TipHelp {

	private static Vibrator vib;
	/**
	 * 振动一次
	 * @param milliseconds 振动时间 单位毫秒
	 */
	public static void Vibrate(final Activity activity,long milliseconds){
		vib = (Vibrator)activity.getSystemService(activity.VIBRATOR_SERVICE);
		vib.vibrate(milliseconds);
	}
	/**
	 * 振动多次
	 * @param pattern 振动数组 奇数为振动时间 偶数位无振动时间
	 * @param isRepeat 是否循环
	 */ 
	public static void Vibrate(final Activity activity, long[] pattern, boolean isRepeat) {
		vib = (Vibrator)activity.getSystemService(activity.VIBRATOR_SERVICE);
		vib.vibrate(pattern, isRepeat ? 1 : -1);
	} 
	/**
	 * 振动多次
	 * @param pattern 振动数组 奇数为振动时间 偶数位无振动时间
	 *  可以设置重复振动次数 -1为不循环
	 */ 
	public static void Vibrate(final Activity activity, long[] pattern,int isRepeat) {
		vib = (Vibrator)activity.getSystemService(activity.VIBRATOR_SERVICE);
		vib.vibrate(pattern,isRepeat);
	}     
	
	public static void stop(){
		if(vib!=null&&vib.hasVibrator()){
			vib.cancel();
		}
	}   
}
