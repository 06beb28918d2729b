/*
 * Declares storage for the single application configuration: read returns the current one and save
 * replaces it.
 */
package kr.jalmerio.jalmerio.domain.applicationConfigurations.repositories

import kr.jalmerio.jalmerio.domain.applicationConfigurations.ApplicationConfiguration

interface ApplicationConfigurationRepository {
    fun read(): ApplicationConfiguration
    fun save(configuration: ApplicationConfiguration)
}
