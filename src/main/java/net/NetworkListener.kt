/*
 * Called when a client cannot be reached; AuthTask cancels its pending request.
 */
package net

interface NetworkListener {
    fun onUnreachable(info: ClientInfo)
}
