/*
 * Shows the footer that takes the place of chat input when a chat is blocked: a line of text and
 * at most one of two buttons, chosen from a Blocked state. Button taps are forwarded to
 * chatInputBlockActionListener, which the owning view sets. While that listener is null, taps do
 * nothing.
 */
package io.channel.plugin.android.feature.chat.view.footer

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import com.zoyi.channel.plugin.android.activity.chat.listener.view.ChatInputBlockActionListener
import com.zoyi.channel.plugin.android.databinding.ChPluginChatInputBlockBinding
import com.zoyi.channel.plugin.android.enumerate.Transition
import io.channel.plugin.android.base.view.BaseView

internal class ChatInputBlockView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
): BaseView<ChPluginChatInputBlockBinding>(context, attrs) {
    /**
     * Set from outside by ChatInteractionView; held only as a nullable reference, so clicks before
     * it is set are dropped.
     */
    var chatInputBlockActionListener: ChatInputBlockActionListener? = null

    init {
        binding.chButtonChatInputBlockNewChat.setOnClickListener {
            chatInputBlockActionListener?.startNewChat(22, Transition.NONE)
        }

        binding.chButtonChatInputBlockStartChat.setOnClickListener {
            chatInputBlockActionListener?.startChatFromWaiting()
        }
    }

    override fun initBinding(): ChPluginChatInputBlockBinding {
        return ChPluginChatInputBlockBinding.inflate(LayoutInflater.from(context), this, true)
    }

    /**
     * Shows the button matching buttonType and hides the other, or hides both when buttonType is
     * null; e.g. StartChat shows the start button and hides the new-chat button.
     */
    fun setState(state: ChatInteractionView.State.Blocked) {
        binding.chTextChatInputBlock.setText(state.footerText)

        if (state.buttonType == ChatInteractionView.State.Blocked.ButtonType.NewChat) {
            binding.chButtonChatInputBlockNewChat.visibility = View.VISIBLE
        } else {
            binding.chButtonChatInputBlockNewChat.visibility = View.GONE
        }

        if (state.buttonType == ChatInteractionView.State.Blocked.ButtonType.StartChat) {
            binding.chButtonChatInputBlockStartChat.visibility = View.VISIBLE
        } else {
            binding.chButtonChatInputBlockStartChat.visibility = View.GONE
        }
    }
}
