/*
 * Abstraction for reporting a throwable, callable directly as a function.
 */
package kr.jalmerio.jalmerio.infrastructure.services

interface ExceptionRecorder {
    operator fun invoke(throwable: Throwable)

}
