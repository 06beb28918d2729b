/*
 * Takes a web-view message carrying an application configuration, saves it through the repository,
 * then reports completion with no result value. The handler receives the message already decoded
 * into SaveApplicationConfiguration, and the completion callback runs only after save returns.
 */
package kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.commandHandlers

import kotlinx.serialization.Serializable
import kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.MessageData
import kr.jalmerio.jalmerio.application.activities.hybridweb.messageHandlers.WebViewMessageHandler
import kr.jalmerio.jalmerio.domain.applicationConfigurations.ApplicationConfiguration
import kr.jalmerio.jalmerio.domain.applicationConfigurations.repositories.ApplicationConfigurationRepository

class SaveApplicationConfigurationCommandHandler(private val applicationConfigurationRepository: ApplicationConfigurationRepository) :
    WebViewMessageHandler<SaveApplicationConfigurationCommandHandler.SaveApplicationConfiguration, String> {

    /**
     * The message payload: __type comes from MessageData, and configuration is the whole
     * ApplicationConfiguration that is passed to save unchanged.
     */
    @Serializable
    data class SaveApplicationConfiguration(
        override val __type: String,
        val configuration: ApplicationConfiguration
    ): MessageData

    override fun handle(messageData: SaveApplicationConfiguration, completionHandler: (String?) -> Unit) {
        applicationConfigurationRepository.save(messageData.configuration)
        // A null result signals success without a value; if save throws, this call is never
        // reached.
        completionHandler(null)
    }

}
