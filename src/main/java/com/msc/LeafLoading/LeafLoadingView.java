/*
 * Draws a horizontal progress bar as a pale rounded track under a darker rounded fill whose width
 * is the progress share of the view width.
 */
package com.msc.LeafLoading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 下载进度条，progress 0..100
 */
public class LeafLoadingView extends View {

	private int progress = 0;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LeafLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setProgress(int progress) {
		// Clamping keeps the fill inside the track: for example, 150 draws full and -5 draws
		// empty. postInvalidate lets any thread call this.
		this.progress = Math.max(0, Math.min(100, progress));
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float radius = getHeight() / 2f;
		paint.setColor(Color.parseColor("#fce49b"));
		canvas.drawRoundRect(0, 0, getWidth(), getHeight(), radius, radius, paint);
		paint.setColor(Color.parseColor("#ffa800"));
		// The radius is half the height, so both ends are semicircles; at progress 25 on a
		// 400-pixel-wide view the fill ends at x = 100.
		canvas.drawRoundRect(0, 0, getWidth() * progress / 100f, getHeight(), radius, radius, paint);
	}
}
