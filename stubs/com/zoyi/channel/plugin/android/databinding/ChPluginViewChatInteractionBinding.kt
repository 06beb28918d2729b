// Stand-in for the Channel Talk SDK (a chat service, served by no registry): the chat footer's views, built in
// code and added to the parent when attachToParent is true. The footers start hidden, the text
// input shown and the command input hidden.
package com.zoyi.channel.plugin.android.databinding

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.viewbinding.ViewBinding
import com.zoyi.channel.plugin.android.view.input.ChatCommandInputView
import com.zoyi.channel.plugin.android.view.input.ChatInputRetryView
import com.zoyi.channel.plugin.android.view.input.ChatTextInputView
import io.channel.plugin.android.feature.chat.view.footer.ChatInputBlockView

internal class ChPluginViewChatInteractionBinding private constructor(context: Context) : ViewBinding {
    private val root = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    val chLayoutChatInteractionInput = FrameLayout(context).apply { visibility = View.GONE }
    val chViewChatInteractionTextInput = ChatTextInputView(context)
    val chViewChatInteractionCommandInput = ChatCommandInputView(context).apply { visibility = View.GONE }
    val chViewChatInteractionInputBlock = ChatInputBlockView(context).apply { visibility = View.GONE }
    val chViewChatInteractionInputRetry = ChatInputRetryView(context).apply { visibility = View.GONE }

    init {
        chLayoutChatInteractionInput.addView(chViewChatInteractionTextInput)
        chLayoutChatInteractionInput.addView(chViewChatInteractionCommandInput)
        root.addView(chLayoutChatInteractionInput)
        root.addView(chViewChatInteractionInputBlock)
        root.addView(chViewChatInteractionInputRetry)
    }

    override fun getRoot(): LinearLayout = root

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            ChPluginViewChatInteractionBinding(inflater.context).also { if (attachToParent) parent!!.addView(it.root) }
    }
}
