/*
 * Renders the chat header, which holds a title, an optional AI badge, one or two profile avatars
 * and a status line about when a reply can be expected. setState draws the title, badge and
 * avatars through the root view's load-state handling. setOperationTimeVisibility fills the status
 * line on its own. OperationTime.of picks which status applies from the operating flags, and the
 * view turns that choice into a translation key or a formatted time. The setState block makes the
 * status line visible again, so setOperationTimeVisibility must run after it to decide the line's
 * final visibility and text.
 */
package io.channel.plugin.android.feature.chat.view

import android.content.Context
import android.text.format.DateFormat
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import com.zoyi.channel.plugin.android.databinding.ChViewChatTitleBinding
import io.channel.plugin.android.base.view.BaseView
import io.channel.plugin.android.enumerate.AwayOption
import io.channel.plugin.android.enumerate.ExpectedResponseDelay
import io.channel.plugin.android.model.entity.ProfileEntity
import io.channel.plugin.android.model.text.TextSpec
import io.channel.plugin.android.store.SettingsStore
import io.channel.plugin.android.util.TimeUtils
import io.channel.plugin.android.view.loadingbox.model.LoadState

internal class ChatTitleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseView<ChViewChatTitleBinding>(context, attrs, defStyleAttr) {

    override fun initBinding(): ChViewChatTitleBinding {
        return ChViewChatTitleBinding.inflate(LayoutInflater.from(context), this, true)
    }

    /**
     * Turns off clipping so that children may draw past this view's bounds.
     */
    init {
        clipChildren = false
    }

    /**
     * The block receives the State carried by loadState and redraws the title, the AI badge and
     * the avatars from it.
     */
    fun setState(loadState: LoadState<State>) {
        binding.root.setState(loadState) { state ->
            binding.run {
                // The avatar container is shown first because the empty-profile branch below hides
                // it; without this step, a later state that has profiles would stay hidden.
                chLayoutChatTitleAvatar.visibility = View.VISIBLE

                chTextChatTitleTitle.setTextSpec(TextSpec.Plain(state.title))

                // This shows the status line again even if OperationTime.Hidden hid it before, so
                // any Hidden status has to be applied after this block runs.
                chTextChatTitleOperationTime.visibility = View.VISIBLE

                chImageChatTitleAi.visibility = if (state.isAlf) View.VISIBLE else View.GONE

                // Two or more profiles use the stacked layout, and only the first two are drawn;
                // with three profiles, profiles[0] goes on top, profiles[1] goes below and the
                // third is not shown.
                if (state.profiles.size > 1) {
                    chLayoutChatTitleSingleAvatar.visibility = View.GONE
                    chLayoutChatTitleDoubleAvatar.visibility = View.VISIBLE
                    chAvatarChatTitleTopAvatar.set(state.profiles[0])
                    chAvatarChatTitleBottomAvatar.set(state.profiles[1])
                } else if (state.profiles.size == 1) {
                    chLayoutChatTitleDoubleAvatar.visibility = View.GONE
                    chLayoutChatTitleSingleAvatar.visibility = View.VISIBLE
                    chAvatarChatTitleSingleAvatar.set(state.profiles.first())
                } else {
                    // With no profiles, the container and both avatar layouts are hidden.
                    chLayoutChatTitleAvatar.visibility = View.GONE
                    chLayoutChatTitleSingleAvatar.visibility = View.GONE
                    chLayoutChatTitleDoubleAvatar.visibility = View.GONE
                }
            }

        }
    }

    /**
     * Every branch except Hidden shows the status line and sets its text; the translated branches
     * pass a key, and NextOperation passes text that is already formatted.
     */
    fun setOperationTimeVisibility(operationTime: OperationTime) {
        when (operationTime) {
            is OperationTime.ExpectedResponse -> {
                binding.chTextChatTitleOperationTime.run {
                    visibility = View.VISIBLE
                    setTextSpec(TextSpec.Translate(operationTime.expectedResponseDelay.shortKey))
                }
            }
            is OperationTime.NextOperation -> {
                binding.chTextChatTitleOperationTime.run {
                    visibility = View.VISIBLE
                    // The next opening time is formatted with the language from the settings store
                    // and the device's 12- or 24-hour preference.
                    setTextSpec(
                        TextSpec.Plain(
                            TimeUtils.formatOperationTime(
                                context = this@ChatTitleView.context,
                                language = SettingsStore.get().language.get(),
                                is24HourFormat = DateFormat.is24HourFormat(this@ChatTitleView.context),
                                timestamp = operationTime.nextOperatingAt
                            )
                        )
                    )
                }
            }
            OperationTime.AwayActive -> {
                binding.chTextChatTitleOperationTime.run {
                    visibility = View.VISIBLE
                    setTextSpec(TextSpec.Translate("ch.response_status.away_active"))
                }
            }
            OperationTime.OutOfOffice -> {
                binding.chTextChatTitleOperationTime.run {
                    visibility = View.VISIBLE
                    setTextSpec(TextSpec.Translate("ch.response_status.out_of_office"))
                }
            }
            OperationTime.ALF -> {
                binding.chTextChatTitleOperationTime.visibility = View.VISIBLE
                binding.chTextChatTitleOperationTime.setTextSpec(TextSpec.Translate("ch.alf.now_operating"))
            }
            OperationTime.Hidden -> {
                binding.chTextChatTitleOperationTime.visibility = View.GONE
            }
        }
    }

    /**
     * The statuses the header's status line can show, chosen by of().
     */
    sealed interface OperationTime {
        data class ExpectedResponse(val expectedResponseDelay: ExpectedResponseDelay) : OperationTime
        data class NextOperation(val nextOperatingAt: Long) : OperationTime
        object AwayActive : OperationTime
        object OutOfOffice : OperationTime
        object ALF : OperationTime
        object Hidden : OperationTime

        companion object {
            /**
             * Priority order: ALF wins over everything; in multi-operation mode the line is hidden
             * unless handling allows it; then an in-operation chat shows the expected delay, then
             * a known next opening time, then the away option. Example: isAlf false,
             * isMultiOperation true, handling null, inOperation false, nextOperatingAt null and
             * awayOption ACTIVE give AwayActive.
             */
            fun of(
                isMultiOperation: Boolean,
                handling: String?,
                inOperation: Boolean,
                expectedResponseDelay: ExpectedResponseDelay,
                awayOption: AwayOption,
                nextOperatingAt: Long?,
                isAlf: Boolean,
            ): OperationTime {
                if (isAlf) {
                    return ALF
                } else if (isMultiOperation) {
                    // Only a null handling or "followUpMandatory" keeps the status; any other
                    // value returns Hidden.
                    val isMine = handling == null || handling == "followUpMandatory"
                    if (!isMine) {
                        return Hidden
                    }
                }
                // When inOperation is true, nextOperatingAt is ignored.
                return if (inOperation) {
                    ExpectedResponse(expectedResponseDelay)
                } else if (nextOperatingAt != null) {
                    NextOperation(nextOperatingAt)
                } else {
                    // With no next opening time, only AwayOption.ACTIVE gives AwayActive, and
                    // every other option falls to OutOfOffice.
                    if (awayOption == AwayOption.ACTIVE) {
                        AwayActive
                    } else {
                        OutOfOffice
                    }
                }
            }
        }
    }

    /**
     * The title may be null and is passed as plain text unchanged; here isAlf controls only the AI
     * badge, not the status line.
     */
    data class State(
        val profiles: List<ProfileEntity>,
        val title: String?,
        val isAlf: Boolean,
    )
}
