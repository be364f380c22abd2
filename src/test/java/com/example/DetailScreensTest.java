/*
 * Robolectric tests for the article page, the native video player, the web video page and the
 * download centre, each run after signing in against the test server from AppTest. Media players
 * are faked to report five seconds of content and are collected in creation order, so a test can
 * inspect the first or the latest. Items are built from the server's own field maps, so screens
 * get the data a list would pass them. Checks click through the UI and poll with waitFor until the
 * background reply has been handled.
 */
package com.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.SeekBar;

import com.example.activity.DownLoadCenterActivity;
import com.example.activity.TextWebviewActivity;
import com.example.activity.VideoAndroidActivity;
import com.example.activity.VideoWebviewActivity;
import com.example.entity.TextEntity;
import com.example.entity.UserEntity;
import com.example.entity.VideoEntity;
import com.example.xmdol.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import stubs.XmdServer;

/** Jobs 11-14: the article page, the video player, the web video page, the download centre. */
public class DetailScreensTest extends AppTest {

	/**
	 * Filled by the create listener, one shadow per MediaPlayer the app makes; each test instance
	 * gets a new list.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<>();

	@Before
	public void media() {
		// every source plays for 5 s, ready at once
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(5000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// Signing in here gives every test a user. A test that needs the refusal path clears the
		// id itself.
		signIn("13800000001", "123456");
	}

	/** An item as the server lists it. */
	private <T> T item(T entity, String id) throws Exception {
		// Turns each server field into a setter call by upper-casing its first letter, e.g. key
		// "title" calls setTitle(String). A field with no matching String setter throws
		// NoSuchMethodException and fails the test.
		for (Map.Entry<String, String> e : find(id).entrySet()) {
			String name = "set" + Character.toUpperCase(e.getKey().charAt(0)) + e.getKey().substring(1);
			entity.getClass().getMethod(name, String.class).invoke(entity, e.getValue());
		}
		return entity;
	}

	private static int background(View v) {
		// Compares a view's background by the resource id it was created from, so the play
		// button's icon can be checked by id.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	@Test
	public void articlePageShowsTheArticleAndCollects() throws Exception {
		// Marking item 3 collected on the server first lets the page's initial query show the
		// collected label before any click.
		server.collections.get("1").add("3");
		TextWebviewActivity page = open(TextWebviewActivity.class, "textEntity", item(new TextEntity(), "3"));
		assertEquals("基金定投入门 第3篇", text(page, R.id.title));
		assertEquals("http://app-server.example:15771/h5OPENPdf/web/downpage.aspx?filename=article3.pdf",
				shadowOf((WebView) page.findViewById(R.id.textPageWebView)).getLastLoadedUrl());
		// The first wait covers the initial collection query. Each later click toggles once, and
		// the server set is checked only after the label has changed.
		waitFor(() -> "已收藏".equals(text(page, R.id.collection_tv)));
		page.findViewById(R.id.collection_tv).performClick();
		waitFor(() -> "收藏".equals(text(page, R.id.collection_tv)));
		assertFalse(server.collections.get("1").contains("3"));
		page.findViewById(R.id.collection_tv).performClick();
		waitFor(() -> "已收藏".equals(text(page, R.id.collection_tv)));
		assertTrue(server.collections.get("1").contains("3"));
		// A back key press must finish the activity.
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(page.isFinishing());
	}

	@Test
	public void playerPlaysPausesSeeksAndPlaysAgainAfterTheEnd() throws Exception {
		VideoAndroidActivity player = open(VideoAndroidActivity.class, "videoEntity", item(new VideoEntity(), "102"));
		// Letting 10 ms pass runs the zero-delay prepare callback, so playback has started.
		later(10);
		assertEquals(DataSource.toDataSource("http://videoserver.example:15569/video/v102.mp4"), players.get(0).getDataSource());
		assertTrue(players.get(0).isReallyPlaying());
		assertEquals("2小时前", text(player, R.id.creattime_tv));
		assertEquals("40次浏览", text(player, R.id.num_tv));
		View play = player.findViewById(R.id.btnPlayUrl);
		play.performClick();
		assertFalse(players.get(0).isReallyPlaying());
		// The button's background tracks the player: one drawable while paused, the other while
		// playing.
		assertEquals(R.drawable.bofang, background(play));
		play.performClick();
		assertTrue(players.get(0).isReallyPlaying());
		assertEquals(R.drawable.puse, background(play));

		SeekBar seek = (SeekBar) player.findViewById(R.id.skbProgress);
		later(1000);
		assertTrue(seek.getProgress() > 0);
		// The bar must map 60 to 3000 ms of the 5000 ms clip (a 0..100 range). The 20 ms tolerance
		// covers the 10 ms that passes afterwards.
		seek.setProgress(60);
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		later(10);
		assertEquals(3000, players.get(0).getCurrentPositionRaw(), 20);

		// From 3000 ms, another 2100 ms passes the 5000 ms end, so the completion toast appears
		// and both the bar and the button reset.
		later(2100);
		assertEquals("播放结束了", toast());
		assertEquals(0, seek.getProgress());
		assertEquals(R.drawable.bofang, background(play));
		play.performClick();
		later(10);
		// Playing after completion must create a second player rather than restart the first.
		assertEquals(2, players.size());
		assertTrue(players.get(1).isReallyPlaying());
	}

	@Test
	public void playerGoesFullScreenAndBackAndCollects() throws Exception {
		ActivityController<VideoAndroidActivity> c = start(VideoAndroidActivity.class, "videoEntity", item(new VideoEntity(), "101"));
		VideoAndroidActivity player = c.get();
		View allPing = player.findViewById(R.id.allPing_tv);
		allPing.performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
		// Requesting an orientation does not change the configuration by itself here, so the test
		// switches to the land qualifier and delivers the change.
		RuntimeEnvironment.setQualifiers("+land");
		c.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
		View surface = player.findViewById(R.id.surfaceView1);
		// In landscape the surface must span the display width and the top bar must be hidden.
		assertEquals(player.getWindowManager().getDefaultDisplay().getWidth(), surface.getLayoutParams().width);
		assertEquals(View.GONE, player.findViewById(R.id.top_rl).getVisibility());
		assertEquals(R.drawable.smallping, background(allPing));
		allPing.performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
		assertEquals(View.VISIBLE, player.findViewById(R.id.buttom_ll1).getVisibility());
		assertEquals(R.drawable.allping, background(allPing));

		player.findViewById(R.id.collection_tv).performClick();
		waitFor(() -> "已收藏".equals(text(player, R.id.collection_tv)));
		assertTrue(server.collections.get("1").contains("101"));
	}

	@Test
	public void videoDownloadsIntoTheFolderAndTheDownloadCentrePlaysIt() throws Exception {
		VideoAndroidActivity player = open(VideoAndroidActivity.class, "videoEntity", item(new VideoEntity(), "104"));
		// With the server stopped, the first download must fail with a toast and hide the progress
		// row; a new server is then started for the retry and is the one @After stops.
		server.stop();
		player.findViewById(R.id.download_tv).performClick();
		waitFor(() -> "下载失败".equals(toast()));
		assertEquals(View.GONE, player.findViewById(R.id.download_rl).getVisibility());
		server = XmdServer.start();
		player.findViewById(R.id.download_tv).performClick();
		assertEquals(View.VISIBLE, player.findViewById(R.id.download_rl).getVisibility());
		waitFor(() -> "已下载".equals(text(player, R.id.download_tv)));
		File file = new File(Environment.getExternalStorageDirectory(), "XmdOL/Video/v104.mp4");
		// Checks the exact byte count, so a partial or doubled write fails; the label's final
		// value is pinned at 96%.
		assertEquals(96 * 1024, file.length());
		assertEquals("96%", text(player, R.id.progress_tv));
		assertEquals(View.GONE, player.findViewById(R.id.download_rl).getVisibility());

		// With the file gone but the item still shown as downloaded, a click must ask whether to
		// download again; confirming rewrites the full file.
		file.delete();
		player.findViewById(R.id.download_tv).performClick();
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("重新下载？", shadowOf(again).getMessage().toString());
		again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> file.length() == 96 * 1024 && player.findViewById(R.id.download_rl).getVisibility() == View.GONE);

		DownLoadCenterActivity centre = Robolectric.setupActivity(DownLoadCenterActivity.class);
		// Clears intents queued during setup, so getNextStartedActivity returns the one from the
		// item click.
		shadowOf(centre).clearNextStartedActivities();
		android.widget.ListView list = (android.widget.ListView) centre.findViewById(R.id.fileList_lv);
		assertEquals(1, list.getCount());
		list.performItemClick(null, 0, 0);
		Intent intent = shadowOf(centre).getNextStartedActivity();
		// The intent from the centre starts a new player, which must play the local file path
		// rather than the remote address.
		VideoAndroidActivity local = Robolectric.buildActivity(VideoAndroidActivity.class, intent).setup().get();
		assertEquals("已下载", text(local, R.id.download_tv));
		assertEquals(DataSource.toDataSource(file.getPath()), players.get(players.size() - 1).getDataSource());
	}

	@Test
	public void webVideoPageShowsThePlayerPageAndCollects() throws Exception {
		VideoEntity video = item(new VideoEntity(), "106");
		VideoWebviewActivity page = open(VideoWebviewActivity.class, "videoEntity", video);
		// An empty user id makes the server refuse the collect request; the label must stay
		// uncollected and the server's message appear as a toast.
		UserEntity.setId(""); // signed out: the server refuses
		page.findViewById(R.id.collection_tv).performClick();
		waitFor(() -> "用户不存在".equals(toast()));
		assertEquals("收藏", text(page, R.id.collection_tv));
		UserEntity.setId("1");
		// The page URL must end with the video's url field appended as getUrl returns it.
		assertEquals("http://videoserver.example:15771/h5OPENPdf/web/VideoPlayer.aspx?videourl=" + video.getUrl(),
				shadowOf((WebView) page.findViewById(R.id.videoPageWebView)).getLastLoadedUrl());
		assertEquals("10", text(page, R.id.num_tv));
		assertEquals("6小时前", text(page, R.id.creattime_tv));
		page.findViewById(R.id.collection_tv).performClick();
		waitFor(() -> "已收藏".equals(text(page, R.id.collection_tv)));
		assertTrue(server.collections.get("1").contains("106"));
	}
}
