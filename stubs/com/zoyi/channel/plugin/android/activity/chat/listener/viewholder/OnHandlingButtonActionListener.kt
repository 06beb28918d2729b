// Stand-in for the Channel Talk SDK (a chat service, served by no registry): a handling button's click.
package com.zoyi.channel.plugin.android.activity.chat.listener.viewholder

interface OnHandlingButtonActionListener {
    fun onHandlingButtonClick(id: String, name: String)
}
