/*
 * Chains handlers in array order; handle stops at the first matching handler that returns true.
 */
package kr.jalmerio.jalmerio.application.services.linkhandlers

class CompositeLinkHandler(
    private val handlers: Array<LinkHandler>,
) : LinkHandler {
    override fun canHandle(url: String): Boolean {
        return handlers.any { it.canHandle(url) }
    }

    override fun handle(url: String): Boolean {
        // A matching handler that returns false still lets later handlers try.
        return handlers.any { it.canHandle(url) && it.handle(url) }
    }
}
