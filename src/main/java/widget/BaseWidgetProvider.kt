/*
 * Hands each widget update to an abstract overload that also receives the "widget" preferences, so
 * subclasses read stored data from there.
 */
package widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.SharedPreferences

abstract class BaseWidgetProvider : AppWidgetProvider() {
    abstract fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray, widgetData: SharedPreferences)

    /**
     * Mode 0 is private mode.
     */
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) =
        onUpdate(context, appWidgetManager, appWidgetIds, context.getSharedPreferences("widget", 0))
}
