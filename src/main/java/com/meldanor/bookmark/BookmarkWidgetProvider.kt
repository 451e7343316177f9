package com.meldanor.bookmark

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.util.Base64
import android.view.View
import android.widget.RemoteViews
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import model.BookmarkFolder
import model.BookmarkRecord
import widget.BaseWidgetProvider
import widget.PendingIntentHelper

/**
 * Implementation of App Widget functionality.
 */
class BookmarkWidgetProvider() : BaseWidgetProvider() {

    private fun buildRecordViews(
        context: Context,
        record: BookmarkRecord
    ): RemoteViews {
        val result = RemoteViews(
            context.packageName,
            R.layout.each_bookmark
        )
        result.setTextViewText(R.id.label_text_view, record.label)

        // If 'favicon' exists, set the record's image.
        val faviconBase64d = record.favicon
        // Both images are stored as Base64 text and decoded to bytes before BitmapFactory turns
        // them into a bitmap. When a field is null, its image view is left as the layout defines
        // it.
        if (faviconBase64d != null) {
            val faviconByteArray = Base64.decode(faviconBase64d, Base64.DEFAULT)
            result.setImageViewBitmap(
                R.id.favicon_image_view, BitmapFactory.decodeByteArray(
                    faviconByteArray, 0, faviconByteArray.size
                )
            )
        }

        // If 'thumbnail' exists, set the record's image.
        val thumbnailBase64d = record.thumbnail
        if (thumbnailBase64d != null) {
            val thumbnailByteArray = Base64.decode(thumbnailBase64d, Base64.DEFAULT)
            result.setImageViewBitmap(
                R.id.thumbnail_image_view, BitmapFactory.decodeByteArray(
                    thumbnailByteArray, 0, thumbnailByteArray.size
                )
            )
        }

        val fillInIntent = Intent()
        val fillInIntentData = Uri.parse("bookmark://open-bookmark?id=${record.id}")
        fillInIntent.data = fillInIntentData
        result.setOnClickFillInIntent(
            R.id.each_record_container, fillInIntent
        )

        return result
    }

    private fun buildWidgetViews(context: Context, bookmarkFolder: BookmarkFolder?): RemoteViews {
        // A null folder is treated like an empty one: the placeholder shows, the list gets no
        // items, and the header text and colour fall back to null and transparent.
        val records = bookmarkFolder?.records ?: listOf()


        val result = RemoteViews(context.packageName, R.layout.widget_layout)
        if (records.isEmpty())
            result.setViewVisibility(R.id.placeholder_text_view, View.VISIBLE)
        else result.setViewVisibility(R.id.placeholder_text_view, View.GONE)


        result.setTextViewText(R.id.folder_name_text_view, bookmarkFolder?.name)
        // The header takes the folder's colour for the night or the day.
        val headerColor = if (context.resources.configuration.uiMode.and(Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
            bookmarkFolder?.darkColor
        } else
            bookmarkFolder?.lightColor

        // Falls back to transparent when the folder is null or has no colour for the current mode.
        result.setInt(R.id.folder_name_text_view, "setBackgroundColor", headerColor ?: Color.TRANSPARENT)


        result.setOnClickPendingIntent(
            R.id.widget_container,
            PendingIntentHelper.getActivity(
                context,
                MainActivity::class.java,
                Uri.parse("bookmark://open-app")
            )
        )

        result.setOnClickPendingIntent(
            R.id.settings_button,
            PendingIntentHelper.getActivity(
                context,
                MainActivity::class.java,
                Uri.parse("bookmark://open-widget-settings")
            )
        )

        // Row clicks fire only through this template; each row's fill-in intent supplies the data
        // URI.
        result.setPendingIntentTemplate(
            R.id.list_view, PendingIntentHelper.getActivity(
                context,
                MainActivity::class.java
            )
        )

        val itemsBuilder = RemoteViews.RemoteCollectionItems.Builder()

        // Each item's id is its list position, so ids follow order rather than the record itself.
        records.forEachIndexed { index, record ->

            itemsBuilder.addItem(index.toLong(), buildRecordViews(context, record))

        }

        result.setRemoteAdapter(
            R.id.list_view, itemsBuilder.build()
        )

        return result
    }

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray,
        widgetData: SharedPreferences
    ) {

        // Every id in the batch gets identical views, and the folder is read and decoded again for
        // each id. A string that does not parse as BookmarkFolder makes decodeFromString throw,
        // and nothing here catches it.
        appWidgetIds.forEach { widgetId ->
            println("WidgetProvider: onUpdate")
            val folderJson = widgetData.getString("folder", null)
            val folder = folderJson?.let {
                Json.decodeFromString<BookmarkFolder>(it)
            }

            val views = buildWidgetViews(context, folder)
            appWidgetManager.updateAppWidget(widgetId, views)
        }


    }

    /**
     * Only delegates to the base provider.
     */
    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
    }

}
