/*
 * Supplies a Telemeter by resolving it from the component's Koin default scope on every
 * invocation.
 */
package kr.jalmerio.jalmerio.application.activities

import android.content.ComponentCallbacks
import kr.jalmerio.jalmerio.infrastructure.telemeters.services.Telemeter
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Construction is cheap because resolution waits until invoke, after the scope is available.
 */
internal class SplashTelemeterProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : () -> Telemeter {
    /**
     * Qualifier and parameters go to Koin exactly as given.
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
