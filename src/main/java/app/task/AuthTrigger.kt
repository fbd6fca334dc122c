/*
 * Lists the two triggers for an auth run: start and network change.
 */
package app.task

enum class AuthTrigger { AUTH_START, AUTH_NETWORK_CHANGE }
