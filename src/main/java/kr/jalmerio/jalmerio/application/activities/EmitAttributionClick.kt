package kr.jalmerio.jalmerio.application.activities

import io.ktor.client.HttpClient
import io.ktor.client.request.get
import kotlinx.coroutines.flow.FlowCollector

/**
 * Requests the attribution link with GET and emits Unit once the response has been received.
 */
internal suspend fun FlowCollector<Unit>.emitAttributionClick(
    client: HttpClient,
    attributionLink: String
) {
    // The emit runs only after the GET returns, so a thrown request error skips it and nothing is
    // emitted.
    return client
        .get<Unit>(attributionLink)
        .also { _ ->
            emit(Unit)
        }
}
