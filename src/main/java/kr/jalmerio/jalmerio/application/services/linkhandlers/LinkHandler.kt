/*
 * Contract: canHandle tests a URL; handle acts and reports success.
 */
package kr.jalmerio.jalmerio.application.services.linkhandlers

interface LinkHandler {
    fun canHandle(url: String): Boolean

    fun handle(url: String): Boolean
}
