// Stand-in for the SDK's access token (only its obfuscated build has these members): e token, v app id,
// w user id, b/c/d granted/declined/expired permissions, i source, a expiry, C data access expiry, H graph domain.
package com.facebook

import java.util.Date

class AccessToken(
    val e: String, val v: String, val w: String, val b: Set<String>, val c: Set<String>, val d: Set<String>,
    val i: String?, val a: Date, val lastRefresh: Date, val C: Date?, val H: String?
)
