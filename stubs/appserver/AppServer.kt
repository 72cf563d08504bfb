// Stand-in for the app's server; SMS codes are printed, as no SMS gateway is here.
package appserver

import com.google.gson.Gson
import com.gushenge.core.beans.*
import com.sun.net.httpserver.HttpServer
import java.net.*
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random

class AppServer(port: Int) {

    class User(val password: String, val invite: String, val token: String = UUID.randomUUID().toString())

    val users = ConcurrentHashMap<String, User>()
    val sms = ConcurrentHashMap<String, String>()
    private val sessions = ConcurrentHashMap<String, String>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    init {
        route("/country") { Code(1, "", listOf(PhoneCodeBean("+86", "China"), PhoneCodeBean("+852", "Hong Kong"))) }
        route("/sms") {
            val phone = it["phoneCode"] + it["phone"]
            if (it["phone"].isNullOrBlank()) return@route Code(0, "Please enter the phone number", null)
            val sessionid = UUID.randomUUID().toString()
            sessions[sessionid] = phone
            sms[phone] = "${Random.nextInt(100000, 1000000)}"
            println("SMS to $phone: ${sms[phone]}")
            Code(1, "The code has been sent", SmsResult(if (users.containsKey(phone)) 1 else 0, sessionid))
        }
        route("/login") {
            val phone = it["phoneCode"] + it["phone"]
            if (sessions[it["sessionid"]!!] != phone || sms[phone] != it["code"]) return@route Code(0, "Wrong verification code", null)
            sessions.remove(it["sessionid"])
            Code(1, "", users.getOrPut(phone) { User(it["passwd"]!!, it["invite"]!!) }.token)
        }
        route("/thirdLogin") { Code(1, "", users.getOrPut("${it["type"]}:${it["openid"]}") { User("", "") }.token) }
    }

    private fun route(path: String, answer: (Map<String, String>) -> Code<*>) = server.createContext(path) {
        val query = it.requestURI.rawQuery.orEmpty().split('&')
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val body = Gson().toJson(answer(query)).toByteArray()
        it.sendResponseHeaders(200, body.size.toLong())
        it.responseBody.use { out -> out.write(body) }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)
}
