/*
 * Gives every placed instance of the widget the same layout, whose root starts HomeScreenActivity
 * with the widget_settings action when tapped.
 */
package org.belrito.iris.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import com.verizon.business.digital.mobile.connect.R;

import org.belrito.iris.activity.HomeScreenActivity;

/**
 * Home-screen widget for the call features (enabled by the main screen only when the call-control
 * widget is on). Tapping it opens the app's call control settings.
 */
public class CallFeatureWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The action separates this intent from a plain launch of the same activity.
        Intent intent = new Intent(context, HomeScreenActivity.class).setAction("widget_settings");
        // FLAG_IMMUTABLE exists only from API 23, hence the check. With request code 0 and
        // FLAG_UPDATE_CURRENT, all widget instances share one PendingIntent, and a later call
        // updates it in place.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        PendingIntent open = PendingIntent.getActivity(context, 0, intent, flags);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_call_feature);
        views.setOnClickPendingIntent(R.id.widget_call_feature_root, open);
        // One RemoteViews is applied to all ids at once, so every placed widget looks and acts the
        // same.
        appWidgetManager.updateAppWidget(appWidgetIds, views);
    }
}
