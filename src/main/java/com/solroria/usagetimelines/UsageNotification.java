/*
 * Builds and updates an ongoing, low-priority status notification that shows CPU load. The
 * constructor starts the CpuSampler, takes a fresh notification id and prepares a
 * NotificationCompat.Builder that every buildNotification call reuses. Each build redraws the
 * three-column icon and the timeline into the TimelineRenderer bitmaps and refreshes the
 * percentage text. cancelNotification stops the sampler and removes the notification by its id.
 */
package com.solroria.usagetimelines;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.solroria.util.CpuSampler;
import com.solroria.util.LogFiles;
import com.solroria.utils.CPULoad;

import java.util.List;

public final class UsageNotification
{
	/**
	 * Fills the missing columns when fewer than three samples exist.
	 */
	private static final CPULoad emptyLoad = new CPULoad();

    static final Object lock = new Object();

	final CpuSampler sampler = new CpuSampler();
	
	final int notificationId;
    final NotificationManager notificationManager;
	private final TimelineRenderer renderer;
	private final NotificationCompat.Builder builder;

    public UsageNotification(Context context, boolean showStarting)
    {
        sampler.start(context);
		// nextNotificationId grows on every call, so each instance gets an id different from the
		// earlier ones.
		notificationId = 2130903097 + PreferenceFragment.nextNotificationId(context);
		renderer = new TimelineRenderer(context);
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setContent(createRemoteViews(context));
        builder.setOngoing(true);
        builder.setCategory(NotificationCompat.CATEGORY_STATUS);
        builder.setPriority(NotificationCompat.PRIORITY_LOW);
        // Lockscreen visibility is set here and again on every build, so a change to
        // hideOnLockscreen takes effect from the next update.
        builder.setVisibility(PreferenceFragment.isHideOnLockscreen(context)
                ? Notification.VISIBILITY_SECRET : Notification.VISIBILITY_PUBLIC);
        // Starts with the icon for three zero-percent samples until the first build replaces it.
        builder.setSmallIcon(StatusIconLookup.getIconId(0, 0, 0));
        builder.setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), 0));
        this.builder = builder;

        if (showStarting)
		{
            // Nothing below clears the ticker, so it stays on the shared builder for later builds
            // too.
            this.builder.setTicker(context.getText(R.string.UsageNotification_Starting));
		}
	}

	/**
	 * Returns null when a NullPointerException occurs while building, so callers must handle null.
	 * With a null list no images are drawn and both texts read 0%.
	 */
	public Notification buildNotification(Context context, List<CPULoad> cpuLoads)
	{
		Notification result = null;
		try
		{
			RemoteViews contentView = createRemoteViews(context);
			
			if (cpuLoads != null)
			{
				// render CPU icon
				{
					int count = cpuLoads.size();
					// The newest sample goes in the third column, with older ones to its left.
					// With five loads, the columns show indexes 2, 3 and 4; with two loads, the
					// first column uses emptyLoad.
					CPULoad cpuLoad2 = count > 0 ? cpuLoads.get(count - 1) : emptyLoad;
					CPULoad cpuLoad1 = count >= 2 ? cpuLoads.get(count - 2) : emptyLoad;
					CPULoad cpuLoad0 = count >= 3 ? cpuLoads.get(count - 3) : emptyLoad;
                    builder.setSmallIcon(StatusIconLookup.getIconId(cpuLoad0.usedPercent, cpuLoad1.usedPercent, cpuLoad2.usedPercent));

					// Colors are read from preferences again on every build, so a color change
					// shows on the next update without creating a new notification object.
					TimelineRenderer.userPaint.setColor(PreferenceFragment.getNotificationCpuColor(context)); 
					TimelineRenderer.systemPaint.setColor(PreferenceFragment.getNotificationSystemColor(context));
					TimelineRenderer.backgroundPaint.setColor(0x66888888);
					// The bitmap is reused, so it is cleared before drawing. The grid line under
					// the columns is one density unit tall.
					renderer.iconBitmap.eraseColor(Color.TRANSPARENT);
					TimelineRenderer.iconCanvas.drawRect(renderer.density, renderer.baseY,
							renderer.iconSize - renderer.density, renderer.baseY + renderer.density, TimelineRenderer.gridPaint);
					
					// Each column is stacked top to bottom: a translucent background from topY
					// down to the used height, the CPU color between the used and system heights,
					// and the system color from the system height down to baseY. For example, at
					// density 2, used 50 and system 20 put the boundaries at y 32 and 48.8 on a
					// baseline of 60.
					TimelineRenderer.iconCanvas.drawRect(renderer.firstColumnX, renderer.topY, renderer.firstColumnRight,
							renderer.baseY - cpuLoad0.usedPercent * renderer.pixelsPerPercent, TimelineRenderer.backgroundPaint);
					TimelineRenderer.iconCanvas.drawRect(renderer.firstColumnX, renderer.baseY - cpuLoad0.usedPercent * renderer.pixelsPerPercent,
							renderer.firstColumnRight, renderer.baseY - cpuLoad0.systemPercent * renderer.pixelsPerPercent, TimelineRenderer.userPaint);
					TimelineRenderer.iconCanvas.drawRect(renderer.firstColumnX, renderer.baseY - cpuLoad0.systemPercent * renderer.pixelsPerPercent,
							renderer.firstColumnRight, renderer.baseY, TimelineRenderer.systemPaint);

					TimelineRenderer.iconCanvas.drawRect(renderer.secondColumnX, renderer.topY, renderer.secondColumnRight,
							renderer.baseY - cpuLoad1.usedPercent * renderer.pixelsPerPercent, TimelineRenderer.backgroundPaint);
					TimelineRenderer.iconCanvas.drawRect(renderer.secondColumnX, renderer.baseY - cpuLoad1.usedPercent * renderer.pixelsPerPercent,
							renderer.secondColumnRight, renderer.baseY - cpuLoad1.systemPercent * renderer.pixelsPerPercent, TimelineRenderer.userPaint);
					TimelineRenderer.iconCanvas.drawRect(renderer.secondColumnX, renderer.baseY - cpuLoad1.systemPercent * renderer.pixelsPerPercent,
							renderer.secondColumnRight, renderer.baseY, TimelineRenderer.systemPaint);

					TimelineRenderer.iconCanvas.drawRect(renderer.thirdColumnX, renderer.topY, renderer.thirdColumnRight,
							renderer.baseY - cpuLoad2.usedPercent * renderer.pixelsPerPercent, TimelineRenderer.backgroundPaint);
					TimelineRenderer.iconCanvas.drawRect(renderer.thirdColumnX, renderer.baseY - cpuLoad2.usedPercent * renderer.pixelsPerPercent, 
							renderer.thirdColumnRight, renderer.baseY - cpuLoad2.systemPercent * renderer.pixelsPerPercent, TimelineRenderer.userPaint);
					TimelineRenderer.iconCanvas.drawRect(renderer.thirdColumnX, renderer.baseY - cpuLoad2.systemPercent * renderer.pixelsPerPercent,
							renderer.thirdColumnRight, renderer.baseY, TimelineRenderer.systemPaint);
						
					contentView.setImageViewBitmap(R.id.status_icon, renderer.iconBitmap);
				}
				// render the timeline icon
				{
					TimelineRenderer.userPaint.setColor(PreferenceFragment.getNotificationCpuColor(context));
					TimelineRenderer.systemPaint.setColor(PreferenceFragment.getNotificationSystemColor(context));

					renderer.timelineBitmap.eraseColor(Color.TRANSPARENT);
					TimelineRenderer.timelineCanvas.drawRect(0, renderer.baseY, renderer.timelineWidth,
							renderer.baseY + renderer.density, TimelineRenderer.gridPaint);
					int count = cpuLoads.size();
					// Samples are right-aligned so the newest sits at the right edge: with 100
					// samples the first one starts at bar 115. With more than 215 samples the
					// start goes negative and the oldest bars fall off the left side.
					int startPosition = 215 - count;
					for (int i = 0; i < count; i++)
					{
						CPULoad cpuLoad = cpuLoads.get(i);
						float x = (startPosition + i) * renderer.barWidth;
						TimelineRenderer.timelineCanvas.drawRect(x, renderer.baseY - cpuLoad.usedPercent * renderer.pixelsPerPercent,
								x + renderer.barWidth, renderer.baseY - cpuLoad.systemPercent * renderer.pixelsPerPercent,
								TimelineRenderer.userPaint);
						TimelineRenderer.timelineCanvas.drawRect(x, renderer.baseY - cpuLoad.systemPercent * renderer.pixelsPerPercent,
								x + renderer.barWidth, renderer.baseY, TimelineRenderer.systemPaint);
					}
					contentView.setImageViewBitmap(R.id.timeline_icon, renderer.timelineBitmap);
				}
			}
			
			// The text shows only the newest sample; an empty or null list leaves both values at
			// 0%.
			String usageCpuText = "0%";
			String usageSystemText = "0%";
			if (cpuLoads != null && !cpuLoads.isEmpty())
			{
				CPULoad cpuLoad = cpuLoads.get(cpuLoads.size() - 1);
				usageCpuText = cpuLoad.usedPercent + "%";
				usageSystemText = cpuLoad.systemPercent + "%";
			}
			contentView.setTextViewText(R.id.cpu, usageCpuText);
			contentView.setTextViewText(R.id.system, usageSystemText);

            builder.setVisibility(PreferenceFragment.isHideOnLockscreen(context)
                    ? Notification.VISIBILITY_SECRET : Notification.VISIBILITY_PUBLIC);
            // Each update replaces the content with a freshly built RemoteViews, which also picks
            // up the current colors from createRemoteViews.
            builder.setContent(contentView);

			result = builder.build();
		}
		catch (NullPointerException e)
		{
			LogFiles.logException(e);
		}
		
		return result;
	}
	
	// build the RemoteViews for this notification
	private static RemoteViews createRemoteViews(Context context)
	{
        int backgroundColor = PreferenceFragment.getNotificationBackgroundColor(context);
        int systemColor = PreferenceFragment.getNotificationSystemColor(context);
        int cpuColor = PreferenceFragment.getNotificationCpuColor(context);
        RemoteViews result = new RemoteViews(context.getPackageName(), R.layout.notification);
        // setInt calls setBackgroundColor on the root panel by method name. The CPU color tints
        // the CPU label and value, and the system color tints the system label and value.
        result.setInt(R.id.rootPanel, "setBackgroundColor", backgroundColor);
        result.setTextColor(R.id.cpuLabel, cpuColor);
        result.setTextColor(R.id.cpu, cpuColor);
        result.setTextColor(R.id.systemLabel, systemColor);
        result.setTextColor(R.id.system, systemColor);
        return result;
	}
	
	// cancel this notification
	public void cancelNotification(Context context)
	{
        // The sampler is stopped first, then the notification under this instance's id is removed.
        sampler.stop(context);
        notificationManager.cancel(notificationId);
	}
}
