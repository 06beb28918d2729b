package kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers

/**
 * Data carried by a [Message].
 */
interface MessageData {
    /**
     * Every implementation must supply __type; Message accepts only MessageData types.
     */
    val __type: String
}
