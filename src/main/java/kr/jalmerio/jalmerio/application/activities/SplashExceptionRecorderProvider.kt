/*
 * On each call, asks the Koin default scope of the given component for an ExceptionRecorder.
 */
package kr.jalmerio.jalmerio.application.activities

import android.content.ComponentCallbacks
import kr.jalmerio.jalmerio.infrastructure.services.ExceptionRecorder
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Holds only the lookup inputs; the recorder itself is not cached by this class.
 */
internal class SplashExceptionRecorderProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : () -> ExceptionRecorder {
    /**
     * The qualifier selects among same-typed definitions, and null uses the default one.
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
