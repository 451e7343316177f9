/*
 * Plays the launcher under Robolectric: stores folder JSON in the "widget" preferences, broadcasts
 * an update for numbered widget ids, then lays out each widget's view and records its texts,
 * header colour, placeholder visibility and the URI each click starts. update returns one list of
 * such lines per widget, which every test searches. The show test prints the first widget's lines
 * for the folder file and qualifiers given as system properties.
 */
package com.meldanor.bookmark

import android.appwidget.AppWidgetManager.*
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.View.MeasureSpec.*
import android.widget.*
import java.io.File
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper.idleMainLooper

/** Plays the launcher: see the README. */
@RunWith(RobolectricTestRunner::class)
class WidgetHost {
    @Test
    fun show() {
        System.getProperty("qualifiers")?.let(::setQualifiers)
        // Without the folder property, null is stored, the case noRecordsShowPlaceholder expects
        // to show the placeholder.
        update(System.getProperty("folder")?.let { File(it).readText() })[0].forEach(::println)
    }
}

/** Saves [json] as the app would, updates [count] widgets; what each shows and starts. */
fun update(json: String?, count: Int = 1): List<List<String>> {
    val app = getApplication()
    // commit writes synchronously, so the folder is stored before the provider reads it.
    app.getSharedPreferences("widget", 0).edit().putString("folder", json).commit()
    val manager = shadowOf(getInstance(app))
    // Ids start at 1, so count 2 gives 1 and 2.
    val ids = IntArray(count) { it + 1 }
    val broadcast = Intent(ACTION_APPWIDGET_UPDATE, null, app, BookmarkWidgetProvider::class.java)
    ids.forEach { manager.bindAppWidgetId(it, broadcast.component) }
    app.sendBroadcast(broadcast.putExtra(EXTRA_APPWIDGET_IDS, ids))
    // Runs the queued broadcast so the provider has updated every id before views are read.
    idleMainLooper()
    // Yields the next started activity's data URI, or null if none, after checking it targets
    // MainActivity.
    fun started() = shadowOf(app).nextStartedActivity?.also { assertEquals(MainActivity::class.java.name, it.component?.className) }?.data
    fun <T : View> View.find(id: Int) = requireViewById<T>(id)
    // A measure and layout pass is needed for the ListView to create rows.
    val size = makeMeasureSpec(600, EXACTLY)
    return ids.map { manager.getViewFor(it) }.map { widget ->
        widget.measure(size, size)
        widget.layout(0, 0, 600, 600)
        val header = widget.find<TextView>(R.id.folder_name_text_view)
        val list = widget.find<ListView>(R.id.list_view)
        // The header background must be a ColorDrawable or the cast throws; %08X prints ARGB, so
        // opaque red is #FFFF0000.
        listOf(
            "Folder: ${header.text}", "Header: #%08X".format((header.background as ColorDrawable).color),
            "Tap: ${widget.performClick().let { started() }}",
            "Settings: ${widget.find<View>(R.id.settings_button).performClick().let { started() }}",
            "Placeholder: ${widget.find<View>(R.id.placeholder_text_view).visibility == View.VISIBLE}"
        ) + (0 until list.childCount).flatMap { i ->
            val row = list.getChildAt(i)
            val label = row.find<TextView>(R.id.label_text_view).text
            fun shows(id: Int) = row.find<ImageView>(id).drawable != null
            list.performItemClick(row, i, 0)
            listOf("$label: favicon ${shows(R.id.favicon_image_view)}, thumbnail ${shows(R.id.thumbnail_image_view)}", "Tap $label: ${started()}")
        }
    }
}

@RunWith(RobolectricTestRunner::class)
class BookmarkWidgetProviderTest {
    private fun assertShows(vararg lines: String, json: String? = File("folder.json").readText()) =
        update(json, 2).forEach { assertTrue("$it", it.containsAll(lines.asList())) }

    @Test
    fun folderShows() =
        assertShows("Folder: Reading", "Placeholder: false", "News: favicon true, thumbnail false", "Docs: favicon false, thumbnail true")

    /**
     * Both cases end with the placeholder line because an empty list adds no row lines.
     */
    @Test
    fun noRecordsShowPlaceholder() = listOf(null, """{"name":"","records":[],"lightColor":0,"darkColor":0}""")
        .forEach { assertEquals("Placeholder: true", update(it)[0].last()) }

    @Test
    fun headerTakesDayOrNightColour() {
        assertShows("Header: #FFFF0000")
        setQualifiers("night")
        assertShows("Header: #FF0000FF")
    }

    @Test
    fun tapOpensApp() = assertShows("Tap: bookmark://open-app")

    @Test
    fun settingsOpensWidgetSettings() = assertShows("Settings: bookmark://open-widget-settings")

    @Test
    fun rowOpensItsBookmark() =
        assertShows("Tap News: bookmark://open-bookmark?id=7", "Tap Docs: bookmark://open-bookmark?id=8")

    @Test
    fun malformedJsonThrows() {
        assertThrows(IllegalArgumentException::class.java) { update("{") }
    }
}
