/*
 * Holds a user profile for kotlinx.serialization, with both Date fields passed through
 * DateAsLongSerializer and nested types for social account IDs and a birth date.
 */
package kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.eventHandlers

import java.util.Date
import kotlinx.serialization.Serializable

@Serializable
data class UserProfile(
    val id: String,
    val displayName: String,
    @Serializable(with = DateAsLongSerializer::class) val createdTimeUtc: Date,
    @Serializable(with = DateAsLongSerializer::class) val birthday: Date?,
    val gender: String?,
    val socialAccounts: SocialAccounts,
    val yearOfBirth: Int?,
    val dateOfBirth: DateOfBirth?,
) {
    @Serializable
    data class SocialAccounts(
        val kakaoId: Long?,
        val appleId: String?
    )
    /**
     * Carries only month and day, so the year has to come from yearOfBirth on the outer profile.
     */
    @Serializable
    data class DateOfBirth(
        val month: Int,
        val day: Int
    )
}
