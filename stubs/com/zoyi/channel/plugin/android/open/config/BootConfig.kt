// Stand-in for the Channel Talk SDK (a chat service, served by no registry): what boot is given.
package com.zoyi.channel.plugin.android.open.config

class BootConfig private constructor(val pluginKey: String) {
    var memberId: String? = null
        private set

    fun setMemberId(memberId: String?): BootConfig = apply { this.memberId = memberId }

    companion object {
        @JvmStatic
        fun create(pluginKey: String): BootConfig = BootConfig(pluginKey)
    }
}
