// Stand-in for the Channel Talk SDK (a chat service, served by no registry): the messenger's settings.
package io.channel.plugin.android.store

import com.zoyi.channel.plugin.android.open.option.Language

class SettingsStore private constructor() {
    val language = Value(Language.KOREAN)

    class Value<T>(private val value: T) {
        fun get(): T = value
    }

    companion object {
        private val instance = SettingsStore()

        fun get(): SettingsStore = instance
    }
}
