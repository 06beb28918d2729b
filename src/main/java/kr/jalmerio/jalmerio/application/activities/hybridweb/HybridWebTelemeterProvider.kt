/*
 * On every call, supplies a Telemeter resolved from the Koin default scope of the given component.
 */
package kr.jalmerio.jalmerio.application.activities.hybridweb

import android.content.ComponentCallbacks
import kr.jalmerio.jalmerio.infrastructure.telemeters.services.Telemeter
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Construction stays cheap because the lookup waits until invoke.
 */
internal class HybridWebTelemeterProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : () -> Telemeter {
    /**
     * Qualifier and parameters are forwarded to Koin unchanged.
     */
    override fun invoke(): Telemeter =
        callbacks
            .getDefaultScope()
            .get(
                Telemeter::class,
                qualifier,
                parameters,
            )
}
