/*
 * Resolves an ApplicationConfigurationRepository from the Koin default scope of the given
 * ComponentCallbacks each time it is invoked.
 */
package kr.jalmerio.jalmerio.application.activities.hybridweb

import android.content.ComponentCallbacks
import kr.jalmerio.jalmerio.domain.applicationConfigurations.repositories.ApplicationConfigurationRepository
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Only the lookup inputs are kept, so no repository exists until the first call.
 */
internal class HybridWebApplicationConfigurationRepositoryProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : () -> ApplicationConfigurationRepository {
    /**
     * The optional parameters lambda is evaluated by Koin during this resolution, not when the
     * provider is built.
     */
    override fun invoke(): ApplicationConfigurationRepository =
        callbacks
            .getDefaultScope()
            .get(
                ApplicationConfigurationRepository::class,
                qualifier,
                parameters,
            )
}
