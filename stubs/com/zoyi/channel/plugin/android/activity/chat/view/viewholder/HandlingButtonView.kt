// Stand-in for the Channel Talk SDK (a chat service, served by no registry): one handling button, showing its
// name.
package com.zoyi.channel.plugin.android.activity.chat.view.viewholder

import android.content.Context
import android.widget.Button

class HandlingButtonView(context: Context, name: String, val index: Int, onClick: () -> Unit) : Button(context) {
    init {
        text = name
        setOnClickListener { onClick() }
    }
}
