/*
 * Hosts the chat footer and switches between an input area, a blocked footer, a retry view or
 * nothing, driven by the state property. State.fromFooterCategory turns a FooterCategory model
 * into a State. Assigning state hides all three areas and then shows the one that matches.
 * inputMode toggles separately between the text and command inputs inside the input area. The
 * remaining methods pass the user chat id, listeners and commands down to the child views, so
 * callers only deal with this view.
 */
package io.channel.plugin.android.feature.chat.view.footer

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import com.zoyi.channel.plugin.android.activity.chat.listener.TypingListener
import com.zoyi.channel.plugin.android.activity.chat.listener.view.ChatCommandInputActionListener
import com.zoyi.channel.plugin.android.activity.chat.listener.view.ChatInputBlockActionListener
import com.zoyi.channel.plugin.android.activity.chat.listener.view.ChatInputStateChangedListener
import com.zoyi.channel.plugin.android.activity.chat.listener.view.ChatTextInputActionListener
import com.zoyi.channel.plugin.android.databinding.ChPluginViewChatInteractionBinding
import io.channel.plugin.android.base.view.BaseView
import io.channel.plugin.android.feature.chat.command.input.CommandInputState
import io.channel.plugin.android.feature.chat.enumerate.InputMode
import io.channel.plugin.android.model.api.FooterCategory

internal class ChatInteractionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseView<ChPluginViewChatInteractionBinding>(context, attrs, defStyleAttr) {
    /**
     * Default shows the retry view, Hidden shows nothing, Input shows the input area with
     * footerText as hint, and Blocked shows the block view.
     */
    sealed interface State {
        object Default: State
        object Hidden: State
        data class Input(val footerText: String): State
        data class Blocked(val footerText: String, val buttonType: ButtonType?): State {
            enum class ButtonType {
                NewChat,
                StartChat
            }
        }

        fun isInput(): Boolean = this is Input

        companion object {
            /**
             * Null and Unknown both map to Default, and a missing footerText becomes an empty
             * string; e.g. a Blocked category with button StartChat gives Blocked(text,
             * StartChat), and one with no button gives Blocked(text, null).
             */
            fun fromFooterCategory(footerCategory: FooterCategory?): State {
                if (footerCategory == null) {
                    return Default
                }

                val footerText = footerCategory.footerText ?: ""

                return when (footerCategory.type) {
                    FooterCategory.FooterCategoryType.Input -> Input(footerText)
                    FooterCategory.FooterCategoryType.Blocked -> {
                        val buttonType = when (footerCategory.buttonType) {
                            FooterCategory.FooterButtonType.NewChat -> Blocked.ButtonType.NewChat
                            FooterCategory.FooterButtonType.StartChat -> Blocked.ButtonType.StartChat
                            null -> null
                        }
                        Blocked(footerText, buttonType)
                    }
                    FooterCategory.FooterCategoryType.Hidden -> Hidden
                    FooterCategory.FooterCategoryType.Unknown -> Default
                }
            }
        }
    }

    /**
     * Starts as Text without touching visibility, so the layout's own defaults hold until the
     * first real change; repeats are ignored by the early return.
     */
    var inputMode: InputMode = InputMode.Text
        set(value) {
            if (field == value) return
            field = value

            when (value) {
                InputMode.Text -> {
                    binding.chViewChatInteractionTextInput.visibility = View.VISIBLE
                    binding.chViewChatInteractionCommandInput.visibility = View.GONE
                }

                InputMode.Command -> {
                    binding.chViewChatInteractionTextInput.visibility = View.GONE
                    binding.chViewChatInteractionCommandInput.visibility = View.VISIBLE
                    // Switching to Command empties the text input, and switching back to Text does
                    // not restore what was typed.
                    binding.chViewChatInteractionTextInput.setText("")
                }
            }
        }

    init {
        // Lets child views draw past this view's bounds instead of being cut off.
        clipChildren = false
    }

    override fun initBinding(): ChPluginViewChatInteractionBinding {
        return ChPluginViewChatInteractionBinding.inflate(LayoutInflater.from(context), this, true)
    }

    /**
     * Starts as Hidden, so a first assignment of Hidden does nothing. Input and Blocked are data
     * classes, so a new value with the same text and button also counts as unchanged and is
     * skipped.
     */
    var state: State = State.Hidden
        set(value) {
            if (field != value) {
                field = value

                // Resets all three areas first, so that at most one is visible once the branch
                // below runs.
                binding.chViewChatInteractionInputBlock.visibility = View.GONE
                binding.chLayoutChatInteractionInput.visibility = View.GONE
                binding.chViewChatInteractionInputRetry.visibility = View.GONE

                // Every state except Input closes the keyboard; the else branch can only be
                // Default, since State is sealed.
                when (value) {
                    State.Hidden -> binding.chViewChatInteractionTextInput.closeKeyboard()
                    is State.Input -> {
                        binding.chLayoutChatInteractionInput.visibility = View.VISIBLE
                        // footerText is used as the input's hint, not as typed text.
                        binding.chViewChatInteractionTextInput.setHintText(value.footerText)
                    }
                    is State.Blocked -> {
                        binding.chViewChatInteractionTextInput.closeKeyboard()
                        binding.chViewChatInteractionInputBlock.visibility = View.VISIBLE
                        binding.chViewChatInteractionInputBlock.setState(value)
                    }
                    else -> {
                        binding.chViewChatInteractionTextInput.closeKeyboard()
                        binding.chViewChatInteractionInputRetry.visibility = View.VISIBLE
                    }
                }
            }
        }

    /**
     * isShown needs the block view and all its ancestors to be visible and attached, so this can
     * be false even while state is Blocked.
     */
    fun isBlocked(): Boolean = binding.chViewChatInteractionInputBlock.isShown

    /**
     * Gives the same user chat id to both the text and command inputs.
     */
    fun initUserChat(userChatId: String) {
        binding.chViewChatInteractionTextInput.initUserChat(userChatId)
        binding.chViewChatInteractionCommandInput.setUserChatId(userChatId)
    }

    fun setChatTextInputActionListener(chatTextInputActionListener: ChatTextInputActionListener) {
        binding.chViewChatInteractionTextInput.setChatInteractionActionListener(chatTextInputActionListener)
    }

    fun setChatCommandInputActionListener(chatCommandInputActionListener: ChatCommandInputActionListener) {
        binding.chViewChatInteractionCommandInput.setChatCommandInputActionListener(chatCommandInputActionListener)
    }

    fun setChatInputBlockActionListener(chatInputBlockActionListener: ChatInputBlockActionListener) {
        binding.chViewChatInteractionInputBlock.chatInputBlockActionListener = chatInputBlockActionListener
    }

    fun setChatInputStateChangedListener(chatInputStateChangedListener: ChatInputStateChangedListener) {
        binding.chViewChatInteractionTextInput.setChatInputStateChangedListener(chatInputStateChangedListener)
    }

    fun setChatInputRetryClickListener(listener: (View) -> Unit) {
        binding.chViewChatInteractionInputRetry.setRetryClickListener(listener)
    }

    fun setTypingListener(typingListener: TypingListener) {
        binding.chViewChatInteractionTextInput.setTypingListener(typingListener)
    }

    /**
     * Writes only to the text input; a later switch to Command mode clears it again.
     */
    fun setText(text: String) {
        binding.chViewChatInteractionTextInput.setText(text)
    }

    fun setCommandButtonAvailable(available: Boolean)  {
        binding.chViewChatInteractionTextInput.setCommandButtonAvailable(available)
    }

    fun requestTextInputFocus() {
        binding.chViewChatInteractionTextInput.requestTextInputFocus()
    }

    /**
     * Forwards to the command input whatever inputMode is, even while that input is hidden.
     */
    fun setCommandState(state: CommandInputState) {
        binding.chViewChatInteractionCommandInput.setState(state)
    }
}
