/*
 * Checks how the app's settings follow from the stored host and from remote config. It also covers
 * how the stored configuration is saved, read back and serialized, and how remote status and the
 * minimum version are read. A last test checks that the Koin-provided API client sends its
 * requests to the configured API host. Every change goes through the same repository that the
 * app's graph uses. BuildConfig() is built anew for each assertion, so each one sees the current
 * stored host and remote values.
 */
package kr.jalmerio.jalmerio

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.sun.net.httpserver.HttpServer
import io.ktor.client.request.get
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kr.jalmerio.jalmerio.domain.ServiceFrontApi
import kr.jalmerio.jalmerio.domain.applicationConfigurations.ApplicationConfiguration
import kr.jalmerio.jalmerio.domain.applicationConfigurations.ApplicationConfiguration.Host
import kr.jalmerio.jalmerio.domain.applicationConfigurations.repositories.ApplicationConfigurationRepository
import kr.jalmerio.jalmerio.domain.applicationConfigurations.repositories.ApplicationConfigurationRepositoryImpl
import kr.jalmerio.jalmerio.domain.applicationConfigurations.services.AppConfigurationServiceImpl
import kr.jalmerio.jalmerio.domain.applicationStatus.ServerAvailability
import kr.jalmerio.jalmerio.domain.applicationStatus.services.ApplicationStatusServiceImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

/** App settings by stored host, the stored configuration, remote status and the API client. */
class SettingsTest : JalmerioTest() {
    /**
     * Saves through the Koin-held repository, so BuildConfig and the API client resolve the new
     * host.
     */
    private fun save(host: Host) = koin<ApplicationConfigurationRepository>().save(ApplicationConfiguration(host))

    @Test
    fun settingsFollowTheStoredHost() {
        // A blank main URL from remote config falls back to HOME.
        remoteConfig("""{"hybrid_app_main_url":" "}""")
        assertEquals(HOME, BuildConfig().homePageUrl)
        // A main URL from remote config that is not blank replaces the home page while no host is
        // stored.
        remoteConfig("""{"hybrid_app_main_url":"https://promo.travelshop.example/"}""")
        assertEquals("https://promo.travelshop.example/", BuildConfig().homePageUrl)
        // The development host takes precedence over the remote main URL, and its API host is
        // localhost:8080, the port that apiClientTalksToTheApiHost listens on.
        save(Host.Development)
        assertEquals("https://dev.travelshop.example/", BuildConfig().homePageUrl)
        assertEquals("http://localhost:8080", BuildConfig().apiHost)
        // A custom host sets only the home page to its address; the API host is the same one
        // development uses.
        save(Host.Custom("https://preview-42.vercel.app/"))
        assertEquals("https://preview-42.vercel.app/", BuildConfig().homePageUrl)
        assertEquals("http://localhost:8080", BuildConfig().apiHost)
    }

    @Test
    fun storedConfigurationRoundTripsAndDefaultsToProduction() {
        // A separate preferences file keeps this repository apart from the app's stored
        // configuration; mode 0 is MODE_PRIVATE.
        val preferences = app.getSharedPreferences("configuration-test", 0)
        val repository = ApplicationConfigurationRepositoryImpl(preferences)
        // With nothing stored, the repository reads back as Production.
        assertEquals(Host.Production, repository.read().webFrontHost)
        // Stored data that is blank also reads back as Production rather than failing.
        preferences.edit().putString(ApplicationConfigurationRepositoryImpl.DATA_KEY, " ").commit()
        assertEquals(Host.Production, repository.read().webFrontHost)
        for (host in listOf(Host.Development, Host.Custom("https://a.vercel.app/"), Host.Production)) {
            repository.save(ApplicationConfiguration(host))
            assertEquals(host, repository.read().webFrontHost)
        }
        // A custom host serializes as a type of "custom" together with its address.
        assertEquals("""{"webFrontHost":{"type":"custom","address":"x"}}""", Json.encodeToString(ApplicationConfiguration.serializer(), ApplicationConfiguration(Host.Custom("x"))))
        // Custom without an address, and production with one, are both rejected with
        // IllegalArgumentException; an unknown type gives IllegalStateException instead.
        assertThrows(IllegalArgumentException::class.java) { Json.decodeFromString<ApplicationConfiguration>("""{"webFrontHost":{"type":"custom"}}""") }
        assertThrows(IllegalArgumentException::class.java) { Json.decodeFromString<ApplicationConfiguration>("""{"webFrontHost":{"type":"production","address":"x"}}""") }
        assertThrows(IllegalStateException::class.java) { Json.decodeFromString<ApplicationConfiguration>("""{"webFrontHost":{"type":"staging"}}""") }
    }

    @Test
    fun statusAndVersionRules() = runBlocking {
        val remote = FirebaseRemoteConfig.getInstance()
        val status = ApplicationStatusServiceImpl(remote)
        val version = AppConfigurationServiceImpl(remote)
        // With empty remote config, the status is Unavailable with the default message, and the
        // version configuration is a failure.
        remoteConfig("""{}""")
        assertEquals(ServerAvailability.Unavailable("잠깐 문제가 발생했습니다"), status.status().getOrThrow())
        assertTrue(version.configuration().isFailure)
        // The string "false" counts as unavailable, and a blank message is replaced by the default
        // one; a minimum version of -3 makes the configuration fail.
        remoteConfig("""{"app_is_availabe":"false","app_unavailabe_message":"  ","app_minimum_version_number":-3}""")
        assertEquals(ServerAvailability.Unavailable("잠깐 문제가 발생했습니다"), status.status().getOrThrow())
        assertTrue(version.configuration().isFailure)
        // Boolean true gives Available, and the minimum version is read as 640.
        remoteConfig("""{"app_is_availabe":true,"app_minimum_version_number":640}""")
        assertEquals(ServerAvailability.Available, status.status().getOrThrow())
        assertEquals(640, version.configuration().getOrThrow().versions.minimum)
    }

    @Test
    fun apiClientTalksToTheApiHost() {
        // Binds localhost:8080, the API host that the development setting gives; the test fails if
        // the port is already in use.
        val server = HttpServer.create(InetSocketAddress("localhost", 8080), 0).apply {
            // The reply echoes the request path, so the body shows which path the client asked
            // for.
            createContext("/health") { exchange ->
                val body = "ok ${exchange.requestURI}".toByteArray()
                exchange.sendResponseHeaders(200, body.size.toLong())
                exchange.responseBody.use { it.write(body) }
            }
            start()
        }
        try {
            // Saved before the client is fetched from Koin, so the relative /health resolves
            // against the development API host.
            save(Host.Development)
            assertEquals("ok /health", runBlocking { koin<ServiceFrontApi>().client.get<String>("/health") })
        } finally {
            // Stops at once, with no grace period, so other tests can bind port 8080.
            server.stop(0)
        }
    }
}
