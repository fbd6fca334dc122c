/*
 * Keys stored events by token and app id, compared by value.
 */
package appevents

data class AccessTokenAppId(val accessToken: String?, val applicationId: String)
