package kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers

/**
 * Handles one kind of message from the page. A command answers through completionHandler; an
 * event never calls it.
 */
interface WebViewMessageHandler<TMessageData : MessageData, out TResult> {
    fun handle(messageData: TMessageData, completionHandler: (TResult?) -> Unit)
}
