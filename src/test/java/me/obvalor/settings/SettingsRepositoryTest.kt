package me.obvalor.settings

import android.app.Application
import android.net.Uri
import java.io.File
import kotlinx.coroutines.runBlocking
import me.obvalor.AppRepository
import me.obvalor.core.domain.Error
import me.obvalor.model.Address
import me.obvalor.model.Document
import me.obvalor.network.ImageRepository
import me.obvalor.network.StubBackend
import me.obvalor.network.ok
import me.obvalor.settings.repository.SettingsRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SettingsRepositoryTest {

    private val backend = StubBackend()
    private val repo = SettingsRepository(backend.context, backend.api, backend.prefs)

    init {
        backend.server.seedMember("carol", StubBackend.PASSWORD, email = "carol@example.com", phone = "+15550003")
        backend.login("carol")
    }

    @After
    fun tearDown() = backend.close()

    @Test
    fun addedContactsAreConfirmedByCodeThenMadePrimaryOrDeleted() = runBlocking<Unit> {
        val added = ok(repo.addEmail(mapOf("email" to "work@example.com")))
        assertTrue(repo.setPrimaryEmail(mapOf("email" to "work@example.com")) is Error) // not confirmed yet
        val wrong = mapOf("contact" to "work@example.com", "verify_code" to "x", "verify_token" to added.verifyToken)
        assertTrue(repo.verifyContact(wrong) is Error)
        ok(repo.verifyContact(wrong + ("verify_code" to backend.server.lastCode("work@example.com"))))
        ok(repo.setPrimaryEmail(mapOf("email" to "work@example.com")))
        assertEquals("work@example.com", ok(repo.getAccountInfo()).email)
        assertTrue(repo.deleteEmail(mapOf("email" to "work@example.com")) is Error) // the primary one stays
        ok(repo.deleteEmail(mapOf("email" to "carol@example.com")))
        assertEquals(listOf("work@example.com"), ok(repo.emailList()))

        assertTrue(repo.addPhone(mapOf("phone" to "+15550003")) is Error) // already used
        val phone = ok(repo.addPhone(mapOf("phone" to "+15550004")))
        ok(repo.verifyContact(mapOf("contact" to "+15550004", "verify_code" to backend.server.lastCode(), "verify_token" to phone.verifyToken)))
        ok(repo.setPrimaryPhone(mapOf("phone" to "+15550004")))
        ok(repo.deletePhone(mapOf("phone" to "+15550003")))
        assertEquals(listOf("+15550004"), ok(repo.phoneList()))
    }

    @Test
    fun profileSettingsAreKept() = runBlocking<Unit> {
        ok(repo.setAddress(Address("1 Main St", "", "12345", "US", "NY", "Albany")))
        ok(repo.setTransactionFeePayer(mapOf("transaction_fee_payer" to "sender")))
        ok(repo.setLocalization(mapOf("locale" to "es", "dateformat" to "d/m/Y", "timezone" to "Europe/London")))
        val account = ok(repo.getAccountInfo())
        assertEquals("Albany", account.city)
        assertEquals("sender", account.transaction_fee_payer)
        assertEquals("Europe/London", account.timezone)
        assertEquals("es", ok(AppRepository(backend.api).initialize()).currentLocale)

        val change = mapOf("old_password" to "wrong", "password" to "brand-new-pass", "password_confirmation" to "brand-new-pass")
        assertTrue(repo.changePassword(change) is Error)
        ok(repo.changePassword(change + ("old_password" to StubBackend.PASSWORD)))
        ok(repo.logout())
        backend.login("carol", "brand-new-pass")
    }

    @Test
    fun theIdentityDocumentIsUploadedAndReviewed() = runBlocking<Unit> {
        assertNull(ok(repo.getDocument()))
        assertEquals("passport", ok(repo.getDocumentType()).first().value)
        val image = File.createTempFile("front", ".jpg").apply { writeBytes(ByteArray(32)) }
        val front = ok(ImageRepository(backend.api).uploadImage(image, "doc_front")).image_id
        val document = Document(doc_type = "passport", doc_number = "X123", name_first = "Carol", name_last = "Doe", img_front = front)
        assertTrue(repo.submitDocument(document.copy(img_front = "unknown")) is Error)
        ok(repo.submitDocument(document))
        assertEquals(Document.PENDING, ok(repo.getDocument())!!.status)
    }

    @Test
    fun supportMessagesCarryTheirAttachments() = runBlocking<Unit> {
        val files = (1..2).map { File.createTempFile("shot$it", ".png").apply { writeBytes(ByteArray(16)) } }
        val ids = ok(repo.upload(files.map { Uri.fromFile(it) })).imageIds
        assertEquals(2, ids.size)
        ok(repo.support("carol@example.com", "Help", "It broke", ids))
        assertEquals(ids.joinToString(","), backend.server.supportMessages.single()["attachments"])
        assertTrue(repo.support("carol@example.com", "", "", emptyList()) is Error)
    }

    @Test
    fun anAccountIsDeletedOnlyWithItsPassword() = runBlocking<Unit> {
        val started = ok(repo.deleteAccount())
        assertTrue(repo.deleteAccountConfirm(started.token, "wrong") is Error)
        ok(repo.deleteAccountConfirm(started.token, StubBackend.PASSWORD))
        assertTrue(backend.auth.login("", "", "carol", StubBackend.PASSWORD) is Error)
    }
}
