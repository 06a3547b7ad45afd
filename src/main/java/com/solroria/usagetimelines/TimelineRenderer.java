/*
 * Works out pixel sizes from the display density and allocates two bitmaps: a square status icon
 * for three CPU columns, and a strip 215 bars wide for the timeline. The paints and canvases are
 * static, so each new renderer repoints the shared canvases at its own bitmaps. UsageNotification
 * draws through those canvases using this instance's sizes.
 */
package com.solroria.usagetimelines;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.solroria.util.DisplayUtils;

public final class TimelineRenderer
{
	static Canvas timelineCanvas = null;
	static Canvas iconCanvas = null;
	
	static final Paint userPaint = new Paint();
	static final Paint systemPaint = new Paint();
	static final Paint gridPaint = new Paint();
	static final Paint backgroundPaint = new Paint();
	
	final float density;
	final float barWidth;
	final int iconSize;
	final int timelineWidth;
	final float topY;
	final float baseY;
	final float pixelsPerPercent;
	final float firstColumnX;
	final float secondColumnX;
	final float thirdColumnX;
	final float firstColumnRight;
	final float secondColumnRight;
	final float thirdColumnRight;
	
	final Bitmap timelineBitmap;
	final Bitmap iconBitmap;
	
	public TimelineRenderer(Context context)
	{
		density = DisplayUtils.getDisplayDensity(context);
		barWidth = 2 * density;
		iconSize = (int) (32 * density);
		timelineWidth = (int) (215 * barWidth);
		topY = barWidth;
		baseY = iconSize - barWidth;
		pixelsPerPercent = (baseY - topY) / 100;
		// At density 2: barWidth 4, iconSize 64, timelineWidth 860, baseY 60 and pixelsPerPercent
		// 0.56. The column width is (64−16)/3 = 16, so the columns start at 4, 24 and 44 and end
		// at 20, 40 and 60.
		float columnWidth = (int) ((iconSize - (8 * density)) / 3f);
		firstColumnX = barWidth;
		secondColumnX = firstColumnX + columnWidth + barWidth;
		thirdColumnX = secondColumnX + columnWidth + barWidth;
		firstColumnRight = firstColumnX + columnWidth;
		secondColumnRight = secondColumnX + columnWidth;
		thirdColumnRight = thirdColumnX + columnWidth;
		timelineBitmap = Bitmap.createBitmap(timelineWidth, iconSize, Bitmap.Config.ARGB_4444);
		timelineCanvas = new Canvas(timelineBitmap);
		iconBitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_4444);
		iconCanvas = new Canvas(iconBitmap);
		gridPaint.setColor(Color.GRAY);
	}
}
