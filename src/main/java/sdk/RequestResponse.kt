/*
 * An HTTP status code, -1 on connection failure, plus an optional body.
 */
package sdk

class RequestResponse(val code: Int, val body: String?)
