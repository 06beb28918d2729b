/*
 * Provides a DeviceIdReader by asking the Koin default scope of the given component on each call.
 */
package kr.jalmerio.jalmerio.application.activities.hybridweb

import android.content.ComponentCallbacks
import kr.jalmerio.jalmerio.infrastructure.services.DeviceIdReader
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * The reader is not cached here, and instance reuse is left to the Koin definition.
 */
internal class HybridWebDeviceIdReaderProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : () -> DeviceIdReader {
    /**
     * A missing definition or a bad parameter makes this call throw.
     */
    override fun invoke(): DeviceIdReader =
        callbacks
            .getDefaultScope()
            .get(
                DeviceIdReader::class,
                qualifier,
                parameters,
            )
}
