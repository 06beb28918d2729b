// Stand-in for the Channel Talk SDK (a chat service, served by no registry): the footer's retry button.
package com.zoyi.channel.plugin.android.view.input

import android.content.Context
import android.view.View
import android.widget.Button

class ChatInputRetryView(context: Context) : Button(context) {
    init {
        text = "다시 시도"
    }

    fun setRetryClickListener(listener: (View) -> Unit) {
        setOnClickListener(listener)
    }
}
