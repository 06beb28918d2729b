/*
 * Chains a Result-returning step onto a success, while a failure passes its exception through
 * untouched.
 */
package kr.jalmerio.jalmerio

fun <R, T> Result<T>.flatMap(transform: (value: T) -> Result<R>): Result<R> = fold(
    onSuccess = transform,
    onFailure = { Result.failure(it) }
)
