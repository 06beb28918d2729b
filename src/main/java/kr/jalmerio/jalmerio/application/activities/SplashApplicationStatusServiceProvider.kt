/*
 * Resolves an ApplicationStatusService on demand from the Koin default scope tied to the supplied
 * ComponentCallbacks.
 */
package kr.jalmerio.jalmerio.application.activities

import android.content.ComponentCallbacks
import kr.jalmerio.jalmerio.domain.applicationStatus.services.ApplicationStatusService
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Nothing is looked up at construction, so the scope only has to exist when invoke is called.
 */
internal class SplashApplicationStatusServiceProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : () -> ApplicationStatusService {
    /**
     * The parameters lambda, if any, is handed to Koin and evaluated during this lookup.
     */
    override fun invoke(): ApplicationStatusService =
        callbacks
            .getDefaultScope()
            .get(
                ApplicationStatusService::class,
                qualifier,
                parameters,
            )
}
