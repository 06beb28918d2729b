/*
 * Emits the application configuration from the configuration service into a flow as a single
 * value.
 */
package kr.jalmerio.jalmerio.application.activities

import kotlinx.coroutines.flow.FlowCollector
import kr.jalmerio.jalmerio.domain.applicationConfigurations.AppConfiguration
import kr.jalmerio.jalmerio.domain.applicationConfigurations.services.AppConfigurationService

/**
 * Collectors get success or failure as one Result value.
 */
internal suspend fun FlowCollector<Result<AppConfiguration>>.emitAppConfiguration(
  appConfigurationService: AppConfigurationService
) = emit(
  appConfigurationService.configuration()
)
