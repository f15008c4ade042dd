package com.lorroren.app

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

/** LorrorenApi against a server that gives one fixed answer. */
class LorrorenApiTest {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private var status = 200
    private var answer = ""

    @Before
    fun start() {
        server.createContext("/") { exchange ->
            val bytes = answer.toByteArray()
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        System.setProperty("lorroren.api", "http://127.0.0.1:${server.address.port}/")
    }

    @After
    fun stop() = server.stop(0)

    private fun loginRequest(status: Int, answer: String): Result<Unit> {
        this.status = status
        this.answer = answer
        return runBlocking { LorrorenApi.loginRequest("ana@example.com") }
    }

    @Test
    fun successFlagMayBeBooleanNumberOrString() {
        for (flag in listOf("true", "1", "\"true\"", "\"TRUE\"", "\"1\"")) {
            assertTrue(flag, loginRequest(200, """{"success":$flag}""").isSuccess)
        }
        for (flag in listOf("false", "0", "\"yes\"", "null")) {
            assertTrue(flag, loginRequest(200, """{"success":$flag}""").isFailure)
        }
        assertTrue(loginRequest(200, """{"msg":"ok"}""").isFailure)
    }

    @Test
    fun errorsCarryTheServersMessageOrAFallback() {
        assertEquals("No account", loginRequest(200, """{"success":false,"msg":"No account"}""").exceptionOrNull()?.message)
        assertEquals("Could not send the code", loginRequest(200, """{"success":false}""").exceptionOrNull()?.message)
        assertEquals("Unexpected server response", loginRequest(200, "<html>").exceptionOrNull()?.message)
        assertEquals("Server error (500)", loginRequest(500, """{"success":true}""").exceptionOrNull()?.message)
    }

    @Test
    fun friendListSkipsBadRowsNoContentIsEmptyAndAnErrorThrows() = runBlocking {
        answer = """{"success":true,"data":[{"userfriend_id":"1","userfriend_first_name":"Eva","birth_date":"1991-03-05"},
            {"userfriend_id":"2","birth_date":""},{"userfriend_first_name":"No id","birth_date":"1991-03-05"}]}"""
        assertEquals(listOf("Eva"), LorrorenApi.fetchFriends("1").map { it.firstName })
        answer = """{"success":false,"msg":"no content"}"""
        assertEquals(emptyList<Friend>(), LorrorenApi.fetchFriends("1"))
        answer = """{"success":false,"msg":"Unknown user"}"""
        assertEquals("Unknown user", runCatching { LorrorenApi.fetchFriends("1") }.exceptionOrNull()?.message)
    }
}
