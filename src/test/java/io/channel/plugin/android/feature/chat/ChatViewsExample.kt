/*
 * Builds each chat view under Robolectric, pushes it through a series of states and prints its
 * visible parts, so the output can be read rather than asserted. run calls the sections in turn.
 * Each section has its own local show helper that formats one line from the view's binding.
 * Listener objects print their calls, so clicks show up in the same output. Nothing here asserts:
 * it fails only when something throws.
 */
package io.channel.plugin.android.feature.chat

import android.view.View
import android.widget.FrameLayout
import com.zoyi.channel.plugin.android.activity.chat.listener.view.ChatInputBlockActionListener
import com.zoyi.channel.plugin.android.activity.chat.listener.viewholder.OnHandlingButtonActionListener
import com.zoyi.channel.plugin.android.activity.chat.model.HandlingButtonItem
import com.zoyi.channel.plugin.android.enumerate.Transition
import io.channel.plugin.android.enumerate.AwayOption
import io.channel.plugin.android.enumerate.ExpectedResponseDelay
import io.channel.plugin.android.feature.chat.enumerate.InputMode
import io.channel.plugin.android.feature.chat.model.ActionHandlerErrorType
import io.channel.plugin.android.feature.chat.model.toTextSpec
import io.channel.plugin.android.feature.chat.view.ChatTitleView
import io.channel.plugin.android.feature.chat.view.ExpandableTextBannerView
import io.channel.plugin.android.feature.chat.view.footer.ChatInteractionView
import io.channel.plugin.android.model.api.FooterCategory
import io.channel.plugin.android.model.entity.ProfileEntity
import io.channel.plugin.android.view.loadingbox.model.LoadState
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.app.Activity
import android.os.Looper
import org.robolectric.Robolectric
import org.robolectric.annotation.GraphicsMode

/**
 * Drives the Channel Talk chat views through their states and prints what shows:
 * `mvn -q test -Dtest=ChatViewsExample`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ChatViewsExample {
    /**
     * This is the Robolectric application, used as the context for every view except the banner,
     * which gets a real activity.
     */
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Anything that is not VISIBLE, INVISIBLE included, prints as gone.
     */
    private fun View.shown() = if (visibility == View.VISIBLE) "shown" else "gone"

    @Test
    fun run() {
        interaction()
        title()
        banner()
        handlingButtons()
        // Prints each error type's class name beside its text spec. ChatViewsTest expects a Plain
        // text holding the message for Exception and a Translate key for Unknown.
        println("[errors] " + listOf(
            ActionHandlerErrorType.Exception(IllegalStateException("boom")),
            ActionHandlerErrorType.NotSupportedVersion,
            ActionHandlerErrorType.Unknown,
        ).joinToString { "${it.javaClass.simpleName} -> ${it.toTextSpec()}" })
    }

    private fun interaction() {
        val view = ChatInteractionView(context)
        // A null hint prints as empty quotes rather than "null".
        fun show(label: String) = view.binding.run {
            println("[interaction] $label: input=${chLayoutChatInteractionInput.shown()} hint='${chViewChatInteractionTextInput.editText.hint ?: ""}' " +
                "block=${chViewChatInteractionInputBlock.shown()} retry=${chViewChatInteractionInputRetry.shown()} " +
                "blockText='${chViewChatInteractionInputBlock.binding.chTextChatInputBlock.text}' " +
                "newChat=${chViewChatInteractionInputBlock.binding.chButtonChatInputBlockNewChat.shown()} " +
                "startChat=${chViewChatInteractionInputBlock.binding.chButtonChatInputBlockStartChat.shown()} " +
                "textInput=${chViewChatInteractionTextInput.shown()} commandInput=${chViewChatInteractionCommandInput.shown()} " +
                "text='${chViewChatInteractionTextInput.editText.text}'")
        }
        // The listener is set before any state, so the two button clicks below print through it.
        view.setChatInputBlockActionListener(object : ChatInputBlockActionListener {
            override fun startNewChat(code: Int, transition: Transition) = println("[listener] startNewChat($code, $transition)")
            override fun startChatFromWaiting() = println("[listener] startChatFromWaiting()")
        })
        // This line is printed before any state is assigned, giving the view's starting layout.
        show("Hidden (start)")
        // Input, Blocked, Hidden and a null category go through fromFooterCategory. The StartChat
        // and no-button blocks are built as State.Blocked directly.
        view.state = ChatInteractionView.State.fromFooterCategory(FooterCategory(FooterCategory.FooterCategoryType.Input, "메시지를 입력하세요", null))
        show("Input")
        view.state = ChatInteractionView.State.fromFooterCategory(FooterCategory(FooterCategory.FooterCategoryType.Blocked, "상담이 종료되었습니다", FooterCategory.FooterButtonType.NewChat))
        show("Blocked NewChat")
        // ChatViewsTest asserts that this button's click reaches startNewChat, so a [listener]
        // line is expected here.
        view.binding.chViewChatInteractionInputBlock.binding.chButtonChatInputBlockNewChat.performClick()
        view.state = ChatInteractionView.State.Blocked("대기 중입니다", ChatInteractionView.State.Blocked.ButtonType.StartChat)
        show("Blocked StartChat")
        view.binding.chViewChatInteractionInputBlock.binding.chButtonChatInputBlockStartChat.performClick()
        view.state = ChatInteractionView.State.Blocked("버튼 없음", null)
        show("Blocked no button")
        view.state = ChatInteractionView.State.fromFooterCategory(FooterCategory(FooterCategory.FooterCategoryType.Hidden, null, null))
        show("Hidden")
        view.state = ChatInteractionView.State.fromFooterCategory(null)
        show("Default (no category)")
        // Text is set before the mode switches, so the last two lines show whether it survives the
        // Command and Text modes.
        view.setText("안녕하세요")
        view.inputMode = InputMode.Command
        show("inputMode Command")
        view.inputMode = InputMode.Text
        show("inputMode Text")
    }

    /**
     * Prints the title view for zero, one and three profiles, then for each OperationTime case. It
     * then prints which case OperationTime.of picks for six sets of inputs.
     */
    private fun title() {
        val view = ChatTitleView(context)
        fun show(label: String) = view.binding.run {
            println("[title] $label: title='${chTextChatTitleTitle.text}' avatars=${chLayoutChatTitleAvatar.shown()} " +
                "single=${chLayoutChatTitleSingleAvatar.shown()}(${chAvatarChatTitleSingleAvatar.profile?.name}) " +
                "double=${chLayoutChatTitleDoubleAvatar.shown()}(${chAvatarChatTitleTopAvatar.profile?.name}, ${chAvatarChatTitleBottomAvatar.profile?.name}) " +
                "ai=${chImageChatTitleAi.shown()} operationTime=${chTextChatTitleOperationTime.shown()} '${chTextChatTitleOperationTime.text}'")
        }
        // Each state is wrapped in LoadState.Success. The three calls differ in profile count and
        // in isAlf.
        view.setState(LoadState.Success(ChatTitleView.State(emptyList(), "잘메리오", isAlf = false)))
        show("no profile")
        view.setState(LoadState.Success(ChatTitleView.State(listOf(ProfileEntity("민지")), "잘메리오", isAlf = false)))
        show("one profile")
        view.setState(LoadState.Success(ChatTitleView.State(listOf(ProfileEntity("민지"), ProfileEntity("준호"), ProfileEntity("서연")), "잘메리오", isAlf = true)))
        show("three profiles, ALF")
        // Every OperationTime case is applied in turn, Hidden last, and each line is labelled with
        // its class name.
        listOf(
            ChatTitleView.OperationTime.ExpectedResponse(ExpectedResponseDelay.INSTANT),
            ChatTitleView.OperationTime.NextOperation(1_700_000_000_000L),
            ChatTitleView.OperationTime.AwayActive,
            ChatTitleView.OperationTime.OutOfOffice,
            ChatTitleView.OperationTime.ALF,
            ChatTitleView.OperationTime.Hidden,
        ).forEach {
            view.setOperationTimeVisibility(it)
            show("operation time ${it.javaClass.simpleName}")
        }
        // The parameter order here is multi, handling, inOperation, away, next, alf, which differs
        // from the helper in ChatViewsTest. Both helpers reorder their arguments into
        // OperationTime.of with the delay fixed at NORMAL.
        fun of(multi: Boolean, handling: String?, inOperation: Boolean, away: AwayOption, next: Long?, alf: Boolean) =
            ChatTitleView.OperationTime.of(multi, handling, inOperation, ExpectedResponseDelay.NORMAL, away, next, alf).javaClass.simpleName
        // These six input sets match the ones asserted in ChatViewsTest.operationTimePrecedence,
        // so the printed names should be ALF, Hidden, ExpectedResponse, NextOperation, AwayActive
        // and OutOfOffice.
        println("[title] OperationTime.of: alf=${of(true, "other", false, AwayOption.ACTIVE, null, true)} " +
            "multiNotMine=${of(true, "other", true, AwayOption.ACTIVE, null, false)} " +
            "multiFollowUp=${of(true, "followUpMandatory", true, AwayOption.ACTIVE, null, false)} " +
            "next=${of(false, null, false, AwayOption.ACTIVE, 5L, false)} " +
            "awayActive=${of(false, null, false, AwayOption.ACTIVE, null, false)} " +
            "outOfOffice=${of(false, null, false, AwayOption.DISABLED, null, false)}")
    }

    private fun banner() {
        // The banner is set as the content view of a set-up activity, so it is attached to a
        // window when its text is set.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = ExpandableTextBannerView(activity)
        activity.setContentView(view)
        fun show(label: String) {
            // Idling the main looper first runs any work posted to it, so the printed state
            // reflects everything queued since the last call.
            shadowOf(Looper.getMainLooper()).idle()
            view.binding.run {
                println("[banner] $label: expanded=${chTextExpandableTextBanner.isExpanded} maxLines=${chTextExpandableTextBanner.maxLines} " +
                    "button='${chButtonExpandableTextBanner.getTextKey()}' ${chButtonExpandableTextBanner.shown()}")
            }
        }
        // Repeating one sentence 20 times gives a long description to test the expand button
        // against.
        view.setDescription("영업시간 안내: 평일 오전 9시부터 오후 6시까지 상담합니다. ".repeat(20))
        show("description")
        // The two clicks print the state after one toggle and after two, so the second state can
        // be compared with the first.
        view.binding.chButtonExpandableTextBanner.performClick()
        show("after click")
        view.binding.chButtonExpandableTextBanner.performClick()
        show("after second click")
    }

    private fun handlingButtons() {
        val listener = object : OnHandlingButtonActionListener {
            override fun onHandlingButtonClick(id: String, name: String) = println("[listener] onHandlingButtonClick($id, $name)")
        }
        // The holder is created against a bare FrameLayout parent, with the printing listener.
        val holder = HandlingButtonHolderFactory.create(FrameLayout(context), listener)
        val root = holder.itemView as android.view.ViewGroup
        // Every child is cast to TextView, so a child of any other type would throw here.
        fun show(label: String) = println("[holder] $label: row=${root.shown()} buttons=${(0 until root.childCount).map { (root.getChildAt(it) as android.widget.TextView).text }}")
        // The item is bound as already clicked, which ChatViewsTest expects to hide the row.
        holder.bind(HandlingButtonItem(listOf(HandlingButtonItem.Button("1", "예약 문의")), isClicked = true))
        show("clicked")
        holder.bind(HandlingButtonItem(emptyList(), isClicked = false))
        show("empty")
        holder.bind(HandlingButtonItem(listOf(HandlingButtonItem.Button("1", "예약 문의"), HandlingButtonItem.Button("2", "취소 문의")), isClicked = false))
        show("two buttons")
        // Clicks the child at index 1, the second of the two bound buttons, so the listener's line
        // should follow.
        root.getChildAt(1).performClick()
    }

    /**
     * Only forwards to HandlingButtonHolder.newInstance.
     */
    private object HandlingButtonHolderFactory {
        fun create(parent: android.view.ViewGroup, listener: OnHandlingButtonActionListener) =
            io.channel.plugin.android.feature.chat.viewholder.HandlingButtonHolder.newInstance(parent, listener)
    }
}
