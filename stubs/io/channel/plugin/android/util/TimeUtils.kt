// Stand-in for the Channel Talk SDK (a chat service, served by no registry): the next operating time as the
// time of day, in the messenger's language.
package io.channel.plugin.android.util

import android.content.Context
import com.zoyi.channel.plugin.android.open.option.Language
import java.text.SimpleDateFormat
import java.util.Date

object TimeUtils {
    fun formatOperationTime(context: Context, language: Language, is24HourFormat: Boolean, timestamp: Long): String =
        SimpleDateFormat(if (is24HourFormat) "HH:mm" else "a h:mm", language.locale).format(Date(timestamp))
}
