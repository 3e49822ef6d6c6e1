package com.velroto.entity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** MusicClass over Android's media store and player, TipHelp over its vibrator. */
@RunWith(RobolectricTestRunner.class)
public class MusicAndVibrationTest {

	/** The media store's audio table, sorted by the order the query asks for. */
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * Holds the cursor from the latest query so a test can check that the caller closed it.
		 */
		static Cursor last;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			Object[][] rows = { { "A", "Ann", 65000L, "/music/a.mp3" }, { "B", "Bob", 120000L, "/music/b.mp3" } };
			// Rows come in title order only for a TITLE_KEY sort; any other order, null included,
			// swaps them, so a title-ordered result shows that this sort was requested.
			if (!MediaStore.Audio.Media.TITLE_KEY.equals(sortOrder)) {
				rows = new Object[][] { rows[1], rows[0] };
			}
			// The columns are title, artist, duration in milliseconds and file path, matching each
			// row's order.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Audio.Media.TITLE,
					MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA });
			for (Object[] row : rows) {
				cursor.addRow(row);
			}
			last = cursor;
			return cursor;
		}

		@Override
		public boolean onCreate() {
			// True tells the framework the provider loaded; the methods below only return null or
			// zero.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	MusicClass music;

	@Before
	public void newMusicClass() throws Exception {
		// musicClass is private and static, so reflection clears it to keep an instance from an
		// earlier test out of this one.
		Field field = MusicClass.class.getDeclaredField("musicClass");
		field.setAccessible(true);
		field.set(null, null);
		music = MusicClass.Initialize();
	}

	@Test
	public void listsTheDevicesMusicInTitleOrder() {
		// Registering under MediaStore.AUTHORITY routes the resolver's media store queries to
		// MediaStoreProvider.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		List<String> tracks = new ArrayList<String>();
		for (Music track : music.SelectMusic(RuntimeEnvironment.getApplication().getContentResolver())) {
			tracks.add(track.getTitle() + " " + track.getArtist() + " " + track.getDuration() + " " + track.getUrl());
		}
		assertEquals(List.of("A Ann 65000 /music/a.mp3", "B Bob 120000 /music/b.mp3"), tracks);
		assertTrue("the media store's cursor is closed", MediaStoreProvider.last.isClosed());
	}

	@Test
	public void playsPausesContinuesAndStopsATrack() {
		// Gives that path a duration of 65000 ms and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/music/a.mp3"), new MediaInfo(65000, 0));
		music.onPlayMusic("/music/a.mp3");
		// Runs what is queued on the main looper before the state is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(music.getPlayer().isPlaying());
		music.onPauseMusic();
		assertEquals(State.PAUSED, shadowOf(music.getPlayer()).getState());
		music.onContinueMusic();
		assertTrue(music.getPlayer().isPlaying());
		music.onStopMusic();
		assertEquals(State.STOPPED, shadowOf(music.getPlayer()).getState());
	}

	@Test
	public void aTrackThatCannotBeOpenedDoesNotPlay() {
		// Opening this path throws an IOException; onPlayMusic returns without passing it on and
		// leaves the player idle.
		ShadowMediaPlayer.addException(DataSource.toDataSource("/music/gone.mp3"), new IOException("gone"));
		music.onPlayMusic("/music/gone.mp3");
		assertFalse(music.getPlayer().isPlaying());
		assertEquals(State.IDLE, shadowOf(music.getPlayer()).getState());
	}

	@Test
	public void timeIsWrittenAsMinutesAndSeconds() {
		TextView text = new TextView(RuntimeEnvironment.getApplication());
		// 65000 ms is 65 s, shown as 01:05; 754000 ms is 12 min 34 s, shown as 12:34, with two
		// digits for each part.
		music.setTime(65000, text);
		assertEquals("01:05", text.getText().toString());
		music.setTime(754000, text);
		assertEquals("12:34", text.getText().toString());
	}

	@Test
	public void vibratesOnceInAPatternAndStops() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ShadowVibrator vibrator = shadowOf((android.os.Vibrator) activity.getSystemService(Activity.VIBRATOR_SERVICE));
		TipHelp.Vibrate(activity, 500);
		assertTrue(vibrator.isVibrating());
		assertEquals(500, vibrator.getMilliseconds());
		// Android's pattern alternates off and on times: no delay, then buzz 200 ms, pause 100 ms
		// and buzz 200 ms.
		long[] pattern = { 0, 200, 100, 200 };
		// true gives repeat index 1, looping from the first buzz; false gives -1, meaning no
		// repeat; an int is passed as the index.
		TipHelp.Vibrate(activity, pattern, true);
		assertArrayEquals(pattern, vibrator.getPattern());
		assertEquals(1, vibrator.getRepeat());
		TipHelp.Vibrate(activity, pattern, false);
		assertEquals(-1, vibrator.getRepeat());
		TipHelp.Vibrate(activity, pattern, 2);
		assertEquals(2, vibrator.getRepeat());
		TipHelp.stop();
		assertFalse(vibrator.isVibrating());
	}
}
