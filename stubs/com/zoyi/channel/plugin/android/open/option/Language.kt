// Stand-in for the Channel Talk SDK (a chat service, served by no registry).
package com.zoyi.channel.plugin.android.open.option

import java.util.Locale

enum class Language(val locale: Locale) {
    KOREAN(Locale.KOREAN),
}
