/*
 * Answers a web view's request for a Kakao access token by running a Kakao login. handle starts
 * the login and forwards only the access token string to the completion handler. A failed or
 * cancelled login delivers null.
 */
package kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.commandHandlers

import android.content.Context

import com.kakao.sdk.auth.LoginClient
import com.kakao.sdk.auth.model.OAuthToken

import kotlinx.serialization.Serializable

import kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.MessageData
import kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.WebViewMessageHandler

class GetKakaoAccessTokenCommandHandler(
	val context: Context
) : WebViewMessageHandler<GetKakaoAccessTokenCommandHandler.GetKakaoAccessToken, String> {
	/**
	 * Message payload with no fields beyond the __type value that MessageData requires.
	 */
	@Serializable
	data class GetKakaoAccessToken(
		override val __type: String,
	) : MessageData

	override fun handle(messageData: GetKakaoAccessToken, completionHandler: (String?) -> Unit) {
		// The login error is ignored here. When login fails, token is null, so the web side
		// receives null rather than an error description.
		getKakaoAccessToken(context) { token, error ->
			completionHandler(token?.accessToken)
		}
	}

	// Logs in through the KakaoTalk app when it is available, otherwise through a Kakao account.
	private fun getKakaoAccessToken(context: Context, callback: (OAuthToken?, Throwable?) -> Unit) {
		val isKakaoTalkLoginAvailable = LoginClient.instance.isKakaoTalkLoginAvailable(context)

		if (isKakaoTalkLoginAvailable) {
			LoginClient.instance.loginWithKakaoTalk(context, callback = callback)
		} else if (!isKakaoTalkLoginAvailable) {
			LoginClient.instance.loginWithKakaoAccount(context, callback = callback)
		}
	}
}
