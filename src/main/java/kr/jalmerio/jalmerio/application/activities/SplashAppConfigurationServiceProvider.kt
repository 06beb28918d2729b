/*
 * Resolves an AppConfigurationService from the Koin default scope of the given component each time
 * it is invoked.
 */
package kr.jalmerio.jalmerio.application.activities

import android.content.ComponentCallbacks
import kr.jalmerio.jalmerio.domain.applicationConfigurations.services.AppConfigurationService
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * The qualifier and parameters factory are passed through unchanged, and resolution waits until
 * invoke rather than construction.
 */
internal class SplashAppConfigurationServiceProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : () -> AppConfigurationService {
    /**
     * Whether repeated calls return the same instance depends on how the Koin definition is
     * declared.
     */
    override fun invoke(): AppConfigurationService =
        callbacks
            .getDefaultScope()
            .get(
                AppConfigurationService::class,
                qualifier,
                parameters,
            )
}
