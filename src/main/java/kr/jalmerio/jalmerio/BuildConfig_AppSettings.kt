/*
 * Builds the app settings as a JSON object anew each time a BuildConfig extension property is
 * read, so nothing is cached here. The web front host kept by the configuration repository,
 * fetched through Koin, picks the bundled asset. A production host reads appsettings.json and lets
 * a non-blank remote config value replace hybrid_app_main_url. A development host reads
 * appsettings.dev.json unchanged, and a custom host takes that development file with its own
 * address as the main URL. Each property then reads one key as a string primitive and throws if
 * the key is absent.
 */
package kr.jalmerio.jalmerio

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kr.jalmerio.jalmerio.application.JalmerioApplication
import kr.jalmerio.jalmerio.domain.applicationConfigurations.ApplicationConfiguration
import kr.jalmerio.jalmerio.domain.applicationConfigurations.repositories.ApplicationConfigurationRepository
import org.koin.mp.KoinPlatformTools

/**
 * An environment other than the two named ones throws before any asset is opened; use closes the
 * reader after the whole text is parsed, and a root that is not an object fails in jsonObject.
 */
private fun readAppSettings(environment: String): JsonObject {
    val resource = JalmerioApplication.getInstance().applicationContext.resources
    return resource.assets.open(
        when (environment) {
            "production" -> "appsettings.json"
            "development" -> "appsettings.dev.json"
            else -> throw IllegalStateException()
        }
    ).bufferedReader().use { Json.parseToJsonElement(it.readText()).jsonObject }
}

private fun getAppSettings(): JsonObject {
    // Koin must already be started, or the default context lookup throws.
    val applicationConfigurationRepository =
        KoinPlatformTools.defaultContext().get().get<ApplicationConfigurationRepository>()
    val data = applicationConfigurationRepository.read()

    return when (val host = data.webFrontHost) {
        is ApplicationConfiguration.Host.Production -> {
            val appSettings = readAppSettings("production").toMutableMap()
            // A non-blank remote config value overrides the bundled main URL
            val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
            val url = firebaseRemoteConfig.getString("hybrid_app_main_url")
            if (url.isNotBlank()) {
                appSettings["hybrid_app_main_url"] = JsonPrimitive(url)
            }

            // Writing into a mutable copy and wrapping it again leaves the parsed asset object
            // itself untouched.
            JsonObject(appSettings)
        }
        is ApplicationConfiguration.Host.Development -> {
            readAppSettings("development")
        }
        is ApplicationConfiguration.Host.Custom -> {
            // A custom host always overrides the main URL, so its stored address becomes the home
            // page while every other key keeps its development value.
            val appSettings = readAppSettings("development").toMutableMap()
            appSettings["hybrid_app_main_url"] = JsonPrimitive(host.address)
            JsonObject(appSettings)
        }
    }
}

/**
 * Each getter below rereads the repository, the asset and remote config, so a changed host takes
 * effect on the next read; a missing key throws NullPointerException at the !! operator.
 */
val BuildConfig.apiHost: String
    get() = getAppSettings()["apiHost"]!!.jsonPrimitive.content

val BuildConfig.amplitudeKey: String
    get() = getAppSettings()["amplitudeKey"]!!.jsonPrimitive.content

val BuildConfig.homePageUrl: String
    get() = getAppSettings()["hybrid_app_main_url"]!!.jsonPrimitive.content

val BuildConfig.brazeAPIKey: String
    get() = getAppSettings()["brazeAPIKey"]!!.jsonPrimitive.content

val BuildConfig.brazeSDKEndPoint: String
    get() = getAppSettings()["brazeSDKEndpoint"]!!.jsonPrimitive.content

val BuildConfig.closePopupAPIUrl: String
    get() = getAppSettings()["closePopupApi"]!!.jsonPrimitive.content

val BuildConfig.appsFlyerDevKey: String
    get() = getAppSettings()["af_dev_key"]!!.jsonPrimitive.content

val BuildConfig.kakaoKey: String
    get() = getAppSettings()["kakao_key"]!!.jsonPrimitive.content

val BuildConfig.marketUrl: String
    get() = getAppSettings()["market_url"]!!.jsonPrimitive.content

val BuildConfig.playStoreUrl: String
    get() = getAppSettings()["playstore_url"]!!.jsonPrimitive.content

val BuildConfig.oneStoreUrl: String
    get() = getAppSettings()["onestore_url"]!!.jsonPrimitive.content

val BuildConfig.appsFlyerAttributeLink: String
    get() = getAppSettings()["appsflyer_attribute_link"]!!.jsonPrimitive.content

val BuildConfig.sharedPreferenceRunFirst: String
    get() = getAppSettings()["shared_preference_run_first"]!!.jsonPrimitive.content

val BuildConfig.sharedPreferenceSplashFirst: String
    get() = getAppSettings()["shared_preference_splash_screen_first"]!!.jsonPrimitive.content
