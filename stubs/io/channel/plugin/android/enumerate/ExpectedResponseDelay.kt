// Stand-in for the Channel Talk SDK (a chat service, served by no registry): the expected response delay
// and its short translation key.
package io.channel.plugin.android.enumerate

enum class ExpectedResponseDelay(val shortKey: String) {
    INSTANT("ch.expected_response_delay.instant.short"),
    NORMAL("ch.expected_response_delay.normal.short"),
    DELAYED("ch.expected_response_delay.delayed.short"),
}
