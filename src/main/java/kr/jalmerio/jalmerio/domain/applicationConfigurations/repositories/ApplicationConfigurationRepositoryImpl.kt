/*
 * Stores the application configuration as one JSON string in SharedPreferences under a fixed key,
 * decoding it on read and encoding it on save.
 */
package kr.jalmerio.jalmerio.domain.applicationConfigurations.repositories

import android.content.SharedPreferences
import androidx.core.content.edit
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import kr.jalmerio.jalmerio.domain.applicationConfigurations.ApplicationConfiguration

class ApplicationConfigurationRepositoryImpl(private val sharedPreferences: SharedPreferences) :
    ApplicationConfigurationRepository {
    override fun read(): ApplicationConfiguration {
        val tempString = sharedPreferences.getString(DATA_KEY, "")
        // A missing or blank entry yields a configuration with the Production host rather than a
        // decode attempt.
        return if (tempString.isNullOrBlank())
            ApplicationConfiguration(ApplicationConfiguration.Host.Production)
        else
            Json.decodeFromString(tempString)
    }

    override fun save(configuration: ApplicationConfiguration) {
        val data = Json.encodeToString(ApplicationConfiguration.serializer(), configuration)
        // The edit extension applies the change asynchronously by default, so a read right after
        // save sees the in-memory value.
        sharedPreferences.edit {
            putString(DATA_KEY, data)
        }
    }

    companion object {
        const val DATA_KEY = "ApplicationConfiguration"
    }
}
