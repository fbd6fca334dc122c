/*
 * A client's id and info, either of which may be null.
 */
package net

class ClientInfo(val id: String?, val info: String?)
