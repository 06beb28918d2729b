/*
 * Retries the upstream flow up to retries times, always waiting delayMillis before asking the
 * predicate, even when it declines.
 */
package kr.jalmerio.jalmerio

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.retry

fun <T> Flow<T>.retry(
    retries: Long,
    delayMillis: Long,
    predicate: suspend (cause: Throwable) -> Boolean = { true }
): Flow<T> = retry(retries) { cause ->
    delay(delayMillis)
    predicate(cause)
}
