// Stand-in for the Channel Talk SDK (a chat service, served by no registry): the blocked footer's views, built
// in code and added to the parent when attachToParent is true.
package com.zoyi.channel.plugin.android.databinding

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.viewbinding.ViewBinding
import com.zoyi.channel.plugin.android.view.textview.ChTextView

class ChPluginChatInputBlockBinding private constructor(context: Context) : ViewBinding {
    private val root = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    val chTextChatInputBlock = ChTextView(context)
    val chButtonChatInputBlockNewChat = Button(context).apply { text = "새 상담" }
    val chButtonChatInputBlockStartChat = Button(context).apply { text = "상담 시작" }

    init {
        root.addView(chTextChatInputBlock)
        root.addView(chButtonChatInputBlockNewChat)
        root.addView(chButtonChatInputBlockStartChat)
    }

    override fun getRoot(): LinearLayout = root

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            ChPluginChatInputBlockBinding(inflater.context).also { if (attachToParent) parent!!.addView(it.root) }
    }
}
