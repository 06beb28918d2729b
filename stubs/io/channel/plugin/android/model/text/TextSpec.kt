// Stand-in for the Channel Talk SDK (a chat service, served by no registry): a text given as it is, or
// as a translation key.
package io.channel.plugin.android.model.text

sealed interface TextSpec {
    data class Plain(val text: String?) : TextSpec
    data class Translate(val key: String) : TextSpec
}
