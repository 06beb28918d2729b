/*
 * Resolves an ExceptionRecorder from the Koin default scope of the supplied component whenever it
 * is invoked.
 */
package kr.jalmerio.jalmerio.application.activities.hybridweb

import android.content.ComponentCallbacks
import kr.jalmerio.jalmerio.infrastructure.services.ExceptionRecorder
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Only the qualifier and parameters factory are stored, and resolution waits until invoke.
 */
internal class HybridWebExceptionRecorderProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : () -> ExceptionRecorder {
    /**
     * Whether the same recorder comes back each time is decided by the Koin definition.
     */
    override fun invoke(): ExceptionRecorder =
        callbacks
            .getDefaultScope()
            .get(
                ExceptionRecorder::class,
                qualifier,
                parameters,
            )
}
