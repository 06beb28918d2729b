/*
 * Registers the domain layer's Koin singletons: the Remote Config instance, an API wrapper whose
 * HTTP requests default to the scheme, host and port of the configured API host, and the
 * configuration repository and services. Each single is built on first resolution and then shared,
 * and the services get their constructor arguments from this container by type.
 */
package kr.jalmerio.jalmerio.domain

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.features.defaultRequest
import io.ktor.client.features.json.JsonFeature
import io.ktor.client.features.json.serializer.KotlinxSerializer
import io.ktor.http.URLProtocol
import java.net.URI
import kr.jalmerio.jalmerio.BuildConfig
import kr.jalmerio.jalmerio.domain.applicationConfigurations.repositories.ApplicationConfigurationRepository
import kr.jalmerio.jalmerio.domain.applicationConfigurations.repositories.ApplicationConfigurationRepositoryImpl
import kr.jalmerio.jalmerio.domain.applicationConfigurations.services.AppConfigurationService
import kr.jalmerio.jalmerio.domain.applicationConfigurations.services.AppConfigurationServiceImpl
import kr.jalmerio.jalmerio.domain.applicationStatus.services.ApplicationStatusService
import kr.jalmerio.jalmerio.domain.applicationStatus.services.ApplicationStatusServiceImpl
import kr.jalmerio.jalmerio.apiHost
import android.content.SharedPreferences
import org.koin.core.KoinApplication
import org.koin.core.module.Module
import org.koin.dsl.module

val KoinApplication.domainModule: Module
    get() = module {
        single {
            FirebaseRemoteConfig.getInstance()
        }

        single {
            // A malformed host string makes URI throw here, the first time this API is resolved.
            val uri = URI(BuildConfig().apiHost)

            ServiceFrontApi(HttpClient(CIO) {
                install(JsonFeature) {
                    serializer = KotlinxSerializer()
                }
                defaultRequest {
                    url {
                        protocol = URLProtocol.createOrDefault(uri.scheme)
                        host = uri.host
                        // java.net.URI reports -1 when no port is given, so the protocol's default
                        // port stays in effect.
                        if (uri.port > 0) port = uri.port
                    }
                }
            })
        }

        single<ApplicationConfigurationRepository> {
            // SharedPreferences is not declared in this module, so another loaded module must
            // provide it, or this lookup fails.
            ApplicationConfigurationRepositoryImpl(get<SharedPreferences>())
        }

        single<AppConfigurationService> {
            AppConfigurationServiceImpl(get())
        }

        single<ApplicationStatusService> {
            ApplicationStatusServiceImpl(get())
        }

    }
