/*
 * Asserts the chat-view rules that ChatViewsExample only prints. These cover which footer part
 * shows for a blocked or unknown category and where its button clicks go. They also cover the
 * order in which OperationTime.of picks a case, when handling buttons hide, and each error type's
 * text.
 */
package io.channel.plugin.android.feature.chat

import android.view.View
import android.widget.FrameLayout
import com.zoyi.channel.plugin.android.activity.chat.listener.view.ChatInputBlockActionListener
import com.zoyi.channel.plugin.android.activity.chat.model.HandlingButtonItem
import com.zoyi.channel.plugin.android.enumerate.Transition
import io.channel.plugin.android.enumerate.AwayOption
import io.channel.plugin.android.enumerate.ExpectedResponseDelay
import io.channel.plugin.android.feature.chat.model.ActionHandlerErrorType
import io.channel.plugin.android.feature.chat.model.toTextSpec
import io.channel.plugin.android.feature.chat.view.ChatTitleView.OperationTime
import io.channel.plugin.android.feature.chat.view.footer.ChatInteractionView
import io.channel.plugin.android.feature.chat.viewholder.HandlingButtonHolder
import io.channel.plugin.android.model.api.FooterCategory
import io.channel.plugin.android.model.text.TextSpec
import org.junit.Assert.assertEquals
import org.junit.Test
import kr.jalmerio.jalmerio.JalmerioTest

/** The Channel Talk chat views' states and rules. */
class ChatViewsTest : JalmerioTest() {
    /**
     * Views are built on the application that JalmerioTest provides.
     */
    private val context get() = app

    @Test
    fun footerShowsOneViewPerStateAndItsButtonsReachTheListener() {
        val view = ChatInteractionView(context)
        val calls = mutableListOf<String>()
        view.setChatInputBlockActionListener(object : ChatInputBlockActionListener {
            override fun startNewChat(code: Int, transition: Transition) { calls += "new" }
            override fun startChatFromWaiting() { calls += "start" }
        })
        // Blocked, with a NewChat button and null text: the block shows, the StartChat button
        // stays gone, and the NewChat click is recorded as "new".
        view.state = ChatInteractionView.State.fromFooterCategory(
            FooterCategory(FooterCategory.FooterCategoryType.Blocked, null, FooterCategory.FooterButtonType.NewChat))
        val block = view.binding.chViewChatInteractionInputBlock
        assertEquals(View.VISIBLE, block.visibility)
        assertEquals(View.GONE, block.binding.chButtonChatInputBlockStartChat.visibility)
        block.binding.chButtonChatInputBlockNewChat.performClick()
        assertEquals(listOf("new"), calls)
        // Switching the same view to an Unknown category must hide the block and show the retry
        // view, so a later state replaces an earlier one.
        view.state = ChatInteractionView.State.fromFooterCategory(FooterCategory(FooterCategory.FooterCategoryType.Unknown, "x", null))
        assertEquals(View.GONE, block.visibility)
        assertEquals(View.VISIBLE, view.binding.chViewChatInteractionInputRetry.visibility)
    }

    @Test
    fun operationTimePrecedence() {
        // Unlike ChatViewsExample's helper, next comes before away here.
        fun of(multi: Boolean, handling: String?, inOperation: Boolean, next: Long?, away: AwayOption, alf: Boolean) =
            OperationTime.of(multi, handling, inOperation, ExpectedResponseDelay.NORMAL, away, next, alf)
        // Read as a precedence. With alf true the answer is ALF, even for a multi-chat outside
        // operation. Next, a multi-chat handled by someone else gives Hidden, unless handling is
        // followUpMandatory, which gives the expected delay. Otherwise a next time is used, then
        // away ACTIVE, then DISABLED.
        assertEquals(OperationTime.ALF, of(true, "other", false, null, AwayOption.ACTIVE, true))
        assertEquals(OperationTime.Hidden, of(true, "other", true, null, AwayOption.ACTIVE, false))
        assertEquals(OperationTime.ExpectedResponse(ExpectedResponseDelay.NORMAL), of(true, "followUpMandatory", true, null, AwayOption.ACTIVE, false))
        assertEquals(OperationTime.NextOperation(9), of(false, null, false, 9, AwayOption.ACTIVE, false))
        assertEquals(OperationTime.AwayActive, of(false, null, false, null, AwayOption.ACTIVE, false))
        assertEquals(OperationTime.OutOfOffice, of(false, null, false, null, AwayOption.DISABLED, false))
    }

    @Test
    fun handlingButtonsHideWhenClickedOrEmptyAndErrorsHaveTheirTexts() {
        // A null listener is accepted, since nothing is clicked.
        val holder = HandlingButtonHolder.newInstance(FrameLayout(context), null)
        holder.bind(HandlingButtonItem(listOf(HandlingButtonItem.Button("1", "예약")), isClicked = false))
        assertEquals(1, (holder.itemView as android.view.ViewGroup).childCount)
        // The same single button, now clicked: the whole item view goes GONE.
        holder.bind(HandlingButtonItem(listOf(HandlingButtonItem.Button("1", "예약")), isClicked = true))
        assertEquals(View.GONE, holder.itemView.visibility)
        // An exception's own message becomes plain text, while Unknown maps to a translation key.
        assertEquals(TextSpec.Plain("boom"), ActionHandlerErrorType.Exception(IllegalStateException("boom")).toTextSpec())
        assertEquals(TextSpec.Translate("ch.command.action.toast.temporary_error"), ActionHandlerErrorType.Unknown.toTextSpec())
    }
}
