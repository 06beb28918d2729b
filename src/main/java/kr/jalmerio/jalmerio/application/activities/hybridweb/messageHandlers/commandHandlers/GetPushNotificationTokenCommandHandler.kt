/*
 * Answers a web view's request for the Firebase Cloud Messaging registration token, fetched
 * asynchronously and passed back as a string, or null on failure.
 */
package kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.commandHandlers

import com.google.firebase.messaging.FirebaseMessaging

import kotlinx.serialization.Serializable

import kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.MessageData
import kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.WebViewMessageHandler

class GetPushNotificationTokenCommandHandler : WebViewMessageHandler<GetPushNotificationTokenCommandHandler.GetPushNotificationToken, String> {
	@Serializable
	data class GetPushNotificationToken(
		override val __type: String,
	) : MessageData

	override fun handle(messageData: GetPushNotificationToken, completionHandler: (String?) -> Unit) {
		// continueWith runs once the task finishes, whether it succeeded or failed, so the
		// completion handler is called exactly once in both cases.
		FirebaseMessaging.getInstance().token.continueWith {
			completionHandler(if (it.isSuccessful) it.result else null)
		}
	}
}
