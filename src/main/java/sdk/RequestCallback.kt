/*
 * Receives one request's response; as a fun interface it accepts a lambda.
 */
package sdk

fun interface RequestCallback {
    fun onCompleted(response: RequestResponse)
}
