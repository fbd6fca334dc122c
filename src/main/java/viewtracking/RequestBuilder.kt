/*
 * Builds an app indexing request at /<appId>/app_indexing carrying the tree and the token.
 */
package viewtracking

import org.json.JSONObject
import sdk.RequestBatch

object RequestBuilder {
    fun buildTreeRequest(tree: String, token: String?, appId: String) =
        RequestBatch.Request("/$appId/app_indexing", JSONObject().put("tree", tree).put("access_token", token))
}
