/*
 * Function object that fetches a DeepLinkHandler from the component's Koin default scope whenever
 * it is called.
 */
package kr.jalmerio.jalmerio.application.activities

import android.content.ComponentCallbacks
import kr.jalmerio.jalmerio.application.services.linkhandlers.DeepLinkHandler
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Capturing the qualifier and parameters lets each call resolve the same definition without
 * repeating them.
 */
internal class SplashDeepLinkHandlerProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : () -> DeepLinkHandler {
    /**
     * Lookup happens here, so a missing definition surfaces at call time.
     */
    override fun invoke(): DeepLinkHandler =
        callbacks
            .getDefaultScope()
            .get(
                DeepLinkHandler::class,
                qualifier,
                parameters,
            )
}
