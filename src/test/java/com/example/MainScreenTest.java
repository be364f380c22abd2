package com.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.example.activity.FrameActivity;
import com.example.xmdol.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Jobs 5-9 and 15: the main screen, its pages and buying. */
public class MainScreenTest extends AppTest {

	private FrameActivity frame;

	private FrameActivity openFrame(String phone) {
		signIn(phone, "123456");
		frame = Robolectric.setupActivity(FrameActivity.class);
		waitFor(() -> text(frame, R.id.videoTitle_tv).length() > 0 && text(frame, R.id.texttitle_tv).length() > 0);
		return frame;
	}

	@Test
	public void homePageShowsTheNewestArticleAndVideo() {
		openFrame("13800000001");
		assertEquals("基金分析课堂 第1集", text(frame, R.id.videoTitle_tv));
		assertEquals("5元", text(frame, R.id.videoprice_tv));
		assertEquals("基金定投入门 第1篇", text(frame, R.id.texttitle_tv));
		ViewPager pager = (ViewPager) frame.findViewById(R.id.vPager);
		frame.findViewById(R.id.oneselfpage).performClick();
		assertEquals(3, pager.getCurrentItem());
		ListView videos = (ListView) frame.findViewById(R.id.videoPageList);
		waitFor(() -> videos.getAdapter() != null);
		assertEquals(10, videos.getAdapter().getCount());
		frame.findViewById(R.id.textmore).performClick();
		ListView texts = (ListView) frame.findViewById(R.id.textPageList);
		waitFor(() -> texts.getAdapter() != null);
		assertEquals(10, texts.getAdapter().getCount());
	}
}
