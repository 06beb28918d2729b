/*
 * Function object that resolves a DeepLinkHandler from the component's Koin default scope whenever
 * it is called.
 */
package kr.jalmerio.jalmerio.application.activities.hybridweb

import android.content.ComponentCallbacks
import kr.jalmerio.jalmerio.application.services.linkhandlers.DeepLinkHandler
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Deferring the lookup to invoke means the scope must be ready only at call time.
 */
internal class HybridWebDeepLinkHandlerProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : () -> DeepLinkHandler {
    /**
     * A null qualifier picks the unqualified DeepLinkHandler definition.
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
