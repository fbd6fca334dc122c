/*
 * Sends a view tree request and keeps its digest only after a 200, so a failed send keeps the
 * previous hash.
 */
package indexing

import sdk.RequestBatch
import java.util.Timer

class ViewIndexer {
    var indexingTimer: Timer? = null
    var lastTreeHash: String? = null

    fun sendTree(request: RequestBatch.Request, digest: String?) {
        if (request.send().code == 200) lastTreeHash = digest
    }

    companion object {
        const val TAG = "ViewIndexer"
    }
}
