/*
 * Tests the config client end to end against a local StandInServer, covering the signed request
 * headers, the JSON query methods and the thread their callbacks use, the failure paths, and the
 * environment switchers that pick the host. Each query goes through call, which hands a Recorder
 * to a client method and pumps the main looper until the Recorder reports a result or a failure.
 * The client's settings are static and outlive a test. setUp runs init again through startStandIn,
 * and the tests that change global headers or the environment set them back at their end.
 */
package com.jaltetro.biz.config_center

import android.util.Base64
import com.google.gson.JsonElement
import com.jaltetro.biz.config_center.switcher.ServiceConfigEnvironmentSwitcher
import com.jaltetro.lib.net.switcher.EnvironmentEnum
import com.jaltetro.lib.net.switcher.EnvironmentManager
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.StandInServer
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

@RunWith(RobolectricTestRunner::class)
class JoJoConfigClientTest {
    /**
     * Opened fresh for each test and closed after it. Tests change what it answers by editing
     * server.data in place; the next request sees the change.
     */
    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        server = startStandIn()
    }

    @After
    fun tearDown() {
        server.close()
    }

    /**
     * Starts one client request with a new Recorder as its callback and returns only once the
     * Recorder is done, so the assertions after it see every event. awaitMain fails the test after
     * ten seconds.
     */
    private fun <T> call(start: (JoJoConfigClient.OnConfigCallback<T>) -> Unit): Recorder<T> =
        Recorder<T>().also { start(it); awaitMain { it.done } }

    @Test
    fun headersCarryTheSettingsAndASignature() {
        JoJoConfigClient.setAppChannel("leafstore")
        JoJoConfigClient.setUserToken("user-token")
        JoJoConfigClient.setThirdPartyId("ad-42")
        JoJoConfigClient.setGlobalHeader(mapOf("X-Trace" to "t1"))
        var sent: Request? = null
        // Builds a second client from the config client's own OkHttpClient so it keeps that
        // client's interceptors. It then adds a network interceptor, which runs after them and so
        // captures the request with every header they added.
        val client = JoJoConfigClient._configRetrofit.okHttpClient.newBuilder()
            .addNetworkInterceptor { chain -> sent = chain.request(); chain.proceed(chain.request()) }.build()
        // The request is built by hand with no headers, so each header checked below must have
        // been added by the client's interceptors.
        val response = client.newCall(
            Request.Builder().url("https://api.service.example/api/nuwa/config/getConfig?configKey=home_banner").build()
        ).execute()
        assertEquals(200, response.code)
        val headers = sent!!.headers
        assertEquals("leafstore", headers["tm-useragent-appchannel"])
        assertEquals("user-token", headers["tm-useragent-appuserauthtoken"])
        assertEquals("ad-42", headers["tm-useragent-thirdpartyid"])
        // OkHttp header lookup ignores case, so the X-Trace global header is found under lower
        // case.
        assertEquals("t1", headers["x-trace"])
        assertEquals("com.brinovel.LeavesPainted", headers["tm-useragent-appbundleidentifier"])
        // The identifying header is Base64 of AES/ECB/PKCS5 ciphertext under the secret given to
        // init. Decrypted, it must be the app key, a comma and a 13-digit number, the length of
        // today's epoch milliseconds.
        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec("standin-secret16".toByteArray(), "AES"))
        val plain = String(cipher.doFinal(Base64.decode(headers["tm-application-identifying"], Base64.DEFAULT)))
        assertTrue(plain, plain.matches(Regex("standin-app,\\d{13}")))
        // The secret key is not itself sent as a header.
        assertEquals(null, headers["tm-useragent-productsecretkey"])

        // a key pair given as global headers signs the request in place of the app's own
        server.data.at("config").asJsonObject.getAsJsonObject("apps").addProperty("leaf-mini", "leafmini-secret1")
        JoJoConfigClient.setGlobalHeader(mapOf("tm-useragent-productkey" to "leaf-mini", "tm-useragent-productsecretkey" to "leafmini-secret1"))
        val request = Request.Builder().url("https://api.service.example/api/nuwa/config/getConfig?configKey=home_banner").build()
        assertEquals(200, client.newCall(request).execute().code)
        // Even when it is given as a global header, the secret key is removed before the request
        // leaves.
        assertEquals(null, sent!!.headers["tm-useragent-productsecretkey"])
        // Clears the static global headers so they do not reach later tests.
        JoJoConfigClient.setGlobalHeader(emptyMap())
    }

    @Test
    fun configQueriesAnswerOnTheMainThread() {
        // Neither event has the @off-main suffix, so onStart and onResult both ran on the main
        // looper.
        val single = call<JsonElement> { JoJoConfigClient.getConfigInfoWithKey("home_banner", null, it) }
        assertEquals(listOf("start", "result"), single.events)
        assertEquals("Spring leaves", single.data!!.at("configValue", "title").asString)
        val singleNew = call<JsonElement> { JoJoConfigClient.getConfigInfoWithKeyNew("ad_splash", null, it) }
        assertEquals(3, singleNew.data!!.at("configValue", "seconds").asInt)

        // The keys go as one comma-separated string, and the result is a JSON object keyed by
        // config key.
        val list = call<JsonElement> { JoJoConfigClient.getConfigListWithKeys("home_banner,ad_splash", null, it) }
        assertEquals(setOf("home_banner", "ad_splash"), list.data!!.asJsonObject.keySet())
        val listNew = call<JsonElement> { JoJoConfigClient.getConfigListWithKeysNew("ad_splash", null, it) }
        assertEquals(setOf("ad_splash"), listNew.data!!.asJsonObject.keySet())

        // With an amount of 2 the server returns rules 1 and 2, in that order.
        val rules = call<JsonElement> { JoJoConfigClient.getRuleListWithKey("daily_gift", 2, null, it) }
        assertEquals(listOf(1, 2), rules.data!!.asJsonArray.map { it.at("id").asInt })
        // expandParams come after the fixed parameters and replace them
        val rulesNew = call<JsonElement> {
            JoJoConfigClient.getRuleListWithKeyNew("daily_gift", 2, mapOf("ruleAmount" to "3"), it)
        }
        assertEquals(3, rulesNew.data!!.asJsonArray.size())
    }

    @Test
    fun failuresReachOnFail() {
        // success flag false: the server knows no such key
        val unknown = call<JsonElement> { JoJoConfigClient.getConfigInfoWithKey("no_such_key", null, it) }
        // A reply whose success flag is false reaches onFail after onStart, with the server's
        // message as msg.
        assertEquals(listOf("start", "fail:unknown config key: no_such_key"), unknown.events)
        // HTTP error: a sign made with another secret key is refused
        JoJoConfigClient.init("standin-app", "another-secret16", false)
        val refused = call<JsonElement> { JoJoConfigClient.getRuleListWithKey("daily_gift", 1, null, it) }
        assertEquals("start", refused.events[0])
        assertTrue(refused.events[1], refused.events[1].startsWith("fail:HTTP 401"))
    }

    @Test
    fun environmentsSwitchGloballyAndByName() {
        // The client's own switch sets the environment of ServiceConfigEnvironmentSwitcher, which
        // maps FAT to the fat host.
        JoJoConfigClient.switcherEnvironment(EnvironmentEnum.ENVIRONMENT_TYPE_FAT)
        assertEquals("https://api.fat.service.example", ServiceConfigEnvironmentSwitcher.getUrl())
        // A later global switch overrides the earlier per-client choice.
        EnvironmentManager.switcherGlobalEnvironment(EnvironmentEnum.ENVIRONMENT_TYPE_UAT)
        assertEquals("https://api.uat.service.example", ServiceConfigEnvironmentSwitcher.getUrl())
        // Switching by the registered name then overrides the global setting again.
        EnvironmentManager.switcherEnvironment(ServiceConfigEnvironmentSwitcher.ENVIRONMENT_NAME, EnvironmentEnum.ENVIRONMENT_TYPE_DEV)
        assertEquals("https://api.dev.service.example", ServiceConfigEnvironmentSwitcher.getUrl())
        // a switcher named before it registers takes its environment when it does
        EnvironmentManager.switcherEnvironment("Later", EnvironmentEnum.ENVIRONMENT_TYPE_FAT)
        val later = object : com.jaltetro.lib.net.switcher.AbstractEnvironmentSwitcher() {
            override fun getSwitcherName() = "Later"
            override fun getReleaseUrl() = "https://api.service.example"
            override fun getFatUrl() = "https://api.fat.service.example"
            override fun getUatUrl() = null
            override fun getDevUrl() = null
        }
        // Registering applies the environment already saved under the name "Later", so getUrl
        // gives the FAT host without another switch.
        EnvironmentManager.register(later)
        assertEquals("https://api.fat.service.example", later.getUrl())
        // requests go to the switched host (the stand-in serves them all)
        val single = call<JsonElement> { JoJoConfigClient.getConfigInfoWithKey("home_banner", null, it) }
        assertEquals(listOf("start", "result"), single.events)
        // Switches back to release globally so that DEV does not carry into later tests.
        EnvironmentManager.switcherGlobalEnvironment(EnvironmentEnum.ENVIRONMENT_TYPE_RELEASE)
    }
}
