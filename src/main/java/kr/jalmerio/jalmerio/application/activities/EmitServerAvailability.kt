/*
 * Emits the server availability from the status service into a flow as a single value.
 */
package kr.jalmerio.jalmerio.application.activities

import kotlinx.coroutines.flow.FlowCollector
import kr.jalmerio.jalmerio.domain.applicationStatus.ServerAvailability
import kr.jalmerio.jalmerio.domain.applicationStatus.services.ApplicationStatusService

/**
 * Collectors get the status wrapped in Result, whether it succeeded or failed.
 */
internal suspend fun FlowCollector<Result<ServerAvailability>>.emitServerAvailability(
  applicationStatusService: ApplicationStatusService
) = emit(
  applicationStatusService.status()
)
