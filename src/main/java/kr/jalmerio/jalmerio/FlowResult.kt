/*
 * Builds a flow whose block emits Results, unwrapping each success and rethrowing a failure's
 * exception downstream.
 */
package kr.jalmerio.jalmerio

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map

fun <T> flowResult(block: suspend FlowCollector<Result<T>>.() -> Unit): Flow<T> =
    flow(block).map { result -> result.getOrThrow() }
