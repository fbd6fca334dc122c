/*
 * Sends one blocking JSON POST and returns the status code with the response body read as text.
 */
package net

import sdk.RequestResponse
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSocketFactory

object Http {
    // POSTs JSON; code -1 and no body when the connection fails.
    fun post(url: String, body: String, ssl: SSLSocketFactory? = null): RequestResponse = try {
        val connection = URL(url).openConnection() as HttpURLConnection
        // A custom socket factory applies only to HTTPS connections; plain HTTP ignores it.
        if (ssl != null && connection is HttpsURLConnection) connection.sslSocketFactory = ssl
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        connection.outputStream.use { it.write(body.toByteArray()) }
        val code = connection.responseCode
        // Codes of 400 and above read the error stream, so a 403 or 500 body still comes back. A
        // null stream gives a null body.
        val stream = if (code < 400) connection.inputStream else connection.errorStream
        RequestResponse(code, stream?.bufferedReader()?.use { it.readText() })
    } catch (e: IOException) {
        RequestResponse(-1, null)
    }
}
