// Stand-in for the Channel Talk SDK (a chat service, served by no registry): a row of handling buttons.
package com.zoyi.channel.plugin.android.activity.chat.model

data class HandlingButtonItem(val buttons: List<Button>, val isClicked: Boolean) {
    data class Button(val id: String, val name: String)
}
