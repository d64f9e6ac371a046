// Stand-in for the payment-check server that the gallery asks (billing, not rebuilt here): a MockWebServer on
// 127.0.0.1 at the JVM's http.proxyPort, so the app's URL stays as it is and reaches it through the proxy setting.
// It answers {"status":"unpaid"} unless a test's own call sets payed.
package stubs

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.net.InetAddress

class PaymentCheckServer : AutoCloseable {
    @Volatile
    var payed = false
    private val server = MockWebServer()

    init {
        server.dispatcher = object : Dispatcher() {
            // through the proxy setting the request line holds the app's whole URL
            override fun dispatch(request: RecordedRequest): MockResponse =
                if (request.requestLine.split(' ')[1].toHttpUrlOrNull()?.encodedPath == "/panduanzhifu/zitie2.php")
                    MockResponse().setBody("""{"status":"${if (payed) "payed" else "unpaid"}"}""")
                else MockResponse().setResponseCode(404)
        }
        server.start(InetAddress.getByName("127.0.0.1"), System.getProperty("http.proxyPort").toInt())
    }

    val requestCount get() = server.requestCount

    override fun close() = server.shutdown()
}
