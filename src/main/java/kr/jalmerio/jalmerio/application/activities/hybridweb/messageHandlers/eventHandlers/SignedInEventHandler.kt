/*
 * Turns a signed-in message from the web view into six Amplitude user properties on the telemeter.
 * The local helpers build the birth year, the birth month and day, and the login channel from the
 * profile. Each helper prefers the full birthday over the partial fields, and returns null when no
 * source is present. The resulting map is written one key at a time, and null values are passed
 * through unchanged.
 */
package kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.eventHandlers

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.serialization.Serializable

import kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.MessageData
import kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.WebViewMessageHandler
import kr.jalmerio.jalmerio.domain.applicationConfigurations.ApplicationConfiguration
import kr.jalmerio.jalmerio.infrastructure.telemeters.TelemetryProvider
import kr.jalmerio.jalmerio.infrastructure.telemeters.services.Telemeter

class SignedInEventHandler(
    private val telemeter: Telemeter,
) : WebViewMessageHandler<SignedInEventHandler.SignedIn, ApplicationConfiguration> {

    @Serializable
    data class SignedIn(
        override val __type: String,
        val userProfile: UserProfile,
    ) : MessageData

    override fun handle(messageData: SignedIn, completionHandler: (result: ApplicationConfiguration?) -> Unit) {
        val userProfile = messageData.userProfile

        // Formats in Locale.US so the output uses ASCII digits whatever the device locale is; a
        // new SimpleDateFormat is built on each call.
        fun Date.toString(format: String): String = SimpleDateFormat(format, Locale.US).format(this)

        // The birthday takes priority over yearOfBirth: a birthday in 1990 gives "1990" even when
        // yearOfBirth holds another year.
        fun getBirthYear(userProfile: UserProfile): String? {
            // 생년월일이 있으면서
            userProfile.birthday?.let { date ->
                return date.toString(format = "yyyy")
            }

            // 출생연도가 있으면서
            userProfile.yearOfBirth?.let {
                return it.toString()
            }

            return null
        }

        // Both paths give four digits: the birthday uses "MMdd", and month 3, day 7 from
        // dateOfBirth pads to "0307".
        fun getBirthDate(userProfile: UserProfile): String? {
            // 생년월일이 있으면서
            userProfile.birthday?.let { date ->
                return date.toString(format = "MMdd")
            }

            // 출생월일이 있으면서
            userProfile.dateOfBirth?.let { yearMonthDay ->
                return "%02d%02d".format(yearMonthDay.month, yearMonthDay.day)
            }

            return null
        }

        // A channel is reported only when exactly one social ID is set; both or neither give null.
        fun getLoginChannel(userProfile: UserProfile): String? {
            val hasKakao = (userProfile.socialAccounts.kakaoId != null)
            val hasApple = (userProfile.socialAccounts.appleId != null)

            return when {
                hasKakao && hasApple == false -> "kakao"
                hasKakao == false && hasApple -> "apple"
                hasKakao && hasApple -> null
                else -> null
            }
        }

        // The keys here must match the list cleared in SignedOutEventHandler, or a property will
        // outlive the sign-out.
        val attributes: Map<String, String?> = mapOf(
            "login_channel" to getLoginChannel(userProfile),
            "join_month" to userProfile.createdTimeUtc.toString(format = "yyyyMM"),
            "join_date" to userProfile.createdTimeUtc.toString(format = "yyyyMMdd"),
            "birth_year" to getBirthYear(userProfile),
            "birth_date" to getBirthDate(userProfile),
            "gender" to userProfile.gender?.lowercase(),
        )

        // Each entry is sent to Amplitude only, including entries whose value is null.
        attributes.forEach { attribute ->
            telemeter.setUserProperty(
                key = attribute.key,
                value = attribute.value,
                providers = listOf(TelemetryProvider.AMPLITUDE),
            )
        }
    }
}
