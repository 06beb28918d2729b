// Stand-in for the Channel Talk SDK (a chat service, served by no registry): a user update and the
// user it gives.
package com.zoyi.channel.plugin.android.open.model

import com.zoyi.channel.plugin.android.open.option.Language

data class UserData(
    val tags: List<String>?,
    val language: Language?,
    val profileMap: Map<String, Any?>,
    val profileOnceMap: Map<String, Any?>,
    val unsubscribeEmail: Boolean,
    val unsubscribeTexting: Boolean,
) {
    class Builder {
        private var tags: List<String>? = null
        private var language: Language? = null
        private var profileMap: Map<String, Any?> = emptyMap()
        private var profileOnceMap: Map<String, Any?> = emptyMap()
        private var unsubscribeEmail = false
        private var unsubscribeTexting = false

        fun setTags(tags: List<String>?) = apply { this.tags = tags }
        fun setLanguage(language: Language) = apply { this.language = language }
        fun setProfileMap(profileMap: Map<String, Any?>) = apply { this.profileMap = profileMap }
        fun setProfileOnceMap(profileOnceMap: Map<String, Any?>) = apply { this.profileOnceMap = profileOnceMap }
        fun setUnsubscribeEmail(unsubscribe: Boolean) = apply { unsubscribeEmail = unsubscribe }
        fun setUnsubscribeTexting(unsubscribe: Boolean) = apply { unsubscribeTexting = unsubscribe }

        fun build() = UserData(tags, language, profileMap, profileOnceMap, unsubscribeEmail, unsubscribeTexting)
    }
}

/**
 * Holds only the member id, profile and tags; Channel Talk's User also carries fields such as the
 * user's id and name.
 */
data class User(val memberId: String?, val profile: Map<String, Any?>, val tags: List<String>)
