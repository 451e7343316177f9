package widget

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri

object PendingIntentHelper {
    /** With no [uri], a list's template: mutable, for each row's fill-in intent to set it. */
    fun getActivity(context: Context, activityClass: Class<*>, uri: Uri? = null): PendingIntent =
        PendingIntent.getActivity(
            context, 0, Intent(context, activityClass).setData(uri),
            if (uri == null) PendingIntent.FLAG_MUTABLE else PendingIntent.FLAG_IMMUTABLE
        )
}
