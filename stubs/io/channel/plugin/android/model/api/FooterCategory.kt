// Stand-in for the Channel Talk SDK (a chat service, served by no registry): what the chat footer shows.
package io.channel.plugin.android.model.api

data class FooterCategory(
    val type: FooterCategoryType,
    val footerText: String?,
    val buttonType: FooterButtonType?,
) {
    enum class FooterCategoryType { Input, Blocked, Hidden, Unknown }

    enum class FooterButtonType { NewChat, StartChat }
}
