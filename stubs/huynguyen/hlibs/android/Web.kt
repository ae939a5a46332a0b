// Stand-in for the maker's library huynguyen.hlibs (no registry serves it): Web, the members this
// app calls, written from their callers.
package huynguyen.hlibs.android

import huynguyen.hlibs.java.A
import java.net.HttpURLConnection
import java.net.URL

class Web {
    private val headers = LinkedHashMap<String, String>()

    fun addHeader(name: String, value: String): Web {
        headers[name] = value
        return this
    }

    /** A GET off the main thread; [callback] gets the body there, or "" when it fails. */
    fun GET(url: String, callback: A<String>) {
        Thread {
            val body = try {
                val connection = URL(url).openConnection() as HttpURLConnection
                headers.forEach { (name, value) -> connection.setRequestProperty(name, value) }
                connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
            } catch (e: Exception) {
                ""
            }
            callback.a(body)
        }.start()
    }
}
