// Stand-in for the Kakao SDK's token (a sign-in service, served by no registry).
package com.kakao.sdk.auth.model

data class OAuthToken(val accessToken: String)
