/*
 * Answers a web-view request for the application configuration by reading it synchronously from
 * the injected repository and handing the result to the completion callback. The nested
 * serializable message type carries only the __type field that MessageData requires, so the
 * request takes no parameters.
 */
package kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.commandHandlers

import kotlinx.serialization.Serializable
import kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.MessageData
import kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.WebViewMessageHandler
import kr.jalmerio.jalmerio.domain.applicationConfigurations.ApplicationConfiguration
import kr.jalmerio.jalmerio.domain.applicationConfigurations.repositories.ApplicationConfigurationRepository

class GetApplicationConfigurationCommandHandler(
    private val applicationConfigurationRepository: ApplicationConfigurationRepository
) : WebViewMessageHandler<GetApplicationConfigurationCommandHandler.GetApplicationConfiguration, ApplicationConfiguration> {
    override fun handle(
        messageData: GetApplicationConfiguration,
        completionHandler: (ApplicationConfiguration?) -> Unit
    ) {
        // Whatever read() returns is forwarded unchanged, and the callback runs before handle
        // returns.
        completionHandler(
            applicationConfigurationRepository.read()
        )
    }

    @Serializable
    data class GetApplicationConfiguration(
        override val __type: String
    ) : MessageData
}
