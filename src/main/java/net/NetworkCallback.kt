/*
 * Pairs a network listener with the client it reports on.
 */
package net

class NetworkCallback(val listener: NetworkListener, val clientInfo: ClientInfo)
