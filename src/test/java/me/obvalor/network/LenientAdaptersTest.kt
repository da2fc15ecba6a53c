/*
 * Checks the Moshi that networkModule provides. For non-null Kotlin types, JSON nulls read as
 * empty strings, 0.0 or false. A nullable field keeps its null, and a quoted number reads as a
 * Double.
 */
package me.obvalor.network

import com.squareup.moshi.Moshi
import me.obvalor.model.CheckNewResponse
import me.obvalor.model.DepositCoin
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin

class LenientAdaptersTest {

    /**
     * Koin is started in the field initializer so that Moshi comes from networkModule. stopKoin in
     * tearDown lets the next test start it again.
     */
    private val moshi: Moshi = startKoin { modules(networkModule) }.koin.get()

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun nullsReadAsEmptyValuesAndTheReaderMovesOn() {
        val coin = moshi.adapter(DepositCoin::class.java).fromJson(
            """{"type":"btc","name":null,"image":"i","address":"a","address_tag":null,"address_qrcode":"q","notes":null}"""
        )!!
        // Each null string became "", and the fields after each null still parsed into their
        // places.
        assertEquals(DepositCoin("btc", "", "i", "a", "", "q", ""), coin)

        // A nullable field keeps its null: the adapters are registered for the non-null types.
        val check = moshi.adapter(CheckNewResponse::class.java).fromJson("""{"count":null,"action":"refresh_reset_filter"}""")!!
        assertEquals(null, check.count)
        assertEquals(CheckNewResponse.ActionType.RESET, check.actionType)

        assertEquals(0.0, moshi.adapter(Double::class.java).fromJson("null")!!, 0.0)
        assertEquals(2.5, moshi.adapter(Double::class.java).fromJson("\"2.5\"")!!, 0.0)
        assertFalse(moshi.adapter(Boolean::class.java).fromJson("null")!!)
    }
}
