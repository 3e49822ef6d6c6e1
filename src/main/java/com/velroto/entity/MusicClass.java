/*
 * Wraps one shared MediaPlayer for playing local audio files, and also reads the device's audio
 * library and formats millisecond times for display. Initialize creates the single instance on its
 * first call and returns that same instance afterwards. The player is built once in the
 * constructor and reused for every track. SelectMusic turns MediaStore rows into Music objects
 * whose url is the file path that onPlayMusic later loads. Pause, continue and stop act on
 * whatever track that player currently holds.
 */
package com.velroto.entity;

import android.content.ContentResolver;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.provider.MediaStore;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MusicClass {

	private static MusicClass musicClass;
	MediaPlayer player;
	Visualizer mVisualizer;
	public static MusicClass Initialize(){
		if (musicClass==null) {
			musicClass = new MusicClass();
		}
		return musicClass;
	}
	private MusicClass() {
		player = new MediaPlayer();
	}
	public MediaPlayer getPlayer() {
		return player;
	}
	
	
	/**
	 * 查询音乐
	 * @return
	 */
	public List<Music> SelectMusic(ContentResolver cr){
		List<Music> list = new ArrayList<Music>();
        // Rows come from external storage, ordered by the title sort key; each row yields one
        // Music with title, artist, duration and file path.
        Cursor cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Audio.Media.TITLE_KEY);  
        while(cursor.moveToNext()) {  
        	Music music = new Music();
            String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)); //音乐标题  
            String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));   //艺术家  
            long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));//时长  
            String url = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));  //文件路径  
			music.setTitle(title);
			music.setArtist(artist);
			music.setDuration(duration);
			music.setUrl(url);
			list.add(music);
			 
        } 
        cursor.close();
        return list;
	}
	/**
	 * 计算时间
	 * @param time
	 */
	public void setTime(int time,TextView textView){
		// Minutes are not capped at 59, so 3725000 ms gives 62 and 5, shown as "62:05"; 65000 ms
		// gives 1 and 5, shown as "01:05".
		int minute_time = time/1000/60;
		int second_time = time/1000%60;
		String minute;
		// A quotient of zero means the value has one digit, so a leading zero is added.
		if (minute_time/10==0) {
			minute = "0"+minute_time;
		}else {
			minute = minute_time+"";
		}
		String second;
		if (second_time/10==0) {
			second = "0"+second_time;
		}else {
			second = second_time+"";
		}
		textView.setText(minute+":"+second);
	}
	
	/**
	 * 手机解锁后执行
	 */
	public void onUserPresent(){
		System.out.println("");
	}
	/**
	 * 手机屏幕打开后执行
	 */
	public void onScreenOn(){
		System.out.println("");
	}
	/**
	 * 手机屏幕关闭后执行
	 */
	public void onScreenOff(MusicClass musicClass){
		
	}
	
	/**
	 * 播放音乐
	 */
	public void onPlayMusic(String Url){
		// Reset returns the shared player to its idle state, so a new data source can be set
		// whatever it was doing before.
		player.reset();
		try {
			player.setDataSource(Url);
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				
				@Override
				public void onPrepared(MediaPlayer mp) {
					player.start(); 
				}
			});
			// prepare blocks until the file header is read, and playback starts in the prepared
			// listener. Any failure is only printed, so the caller gets no sign that the track did
			// not start.
			player.prepare();// 读取流文件的头部信息            
		} catch (IllegalArgumentException e) {
			 e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {  
            e.printStackTrace();  
        }  
	}
	/**
	 * 暂停音乐
	 */
	public void onPauseMusic(){
		player.pause();
	}
	/**
	 * 继续播放
	 */
	public void onContinueMusic(){
		player.start();
	}
	/**
	 * 停止播放
	 */
	public void onStopMusic(){
		player.stop();
	}
}
