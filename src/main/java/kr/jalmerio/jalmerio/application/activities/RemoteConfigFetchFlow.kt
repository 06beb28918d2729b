/*
 * Runs a Firebase Remote Config fetch-and-activate each time the returned cold flow is collected.
 */
package kr.jalmerio.jalmerio.application.activities

import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.tasks.await

internal fun remoteConfigFetchFlow(): Flow<Unit> {
    return flow {
        Firebase.remoteConfig
            .fetchAndActivate()
            .await()

        // Reached only once the task succeeds; a failed task makes await throw, so collectors get
        // the error instead of Unit.
        emit(Unit)
    }
}
