/*
 * Calls SettingsRepository directly for a signed-in carol and checks that the server's refusals
 * come back as Error. repo is lazy: its first use seeds carol with an email and a phone, logs her
 * in, launches the app and then fetches the repository from Koin. Because that happens inside the
 * test body, every test pays for the setup on its first line.
 */
package me.obvalor.settings

import kotlinx.coroutines.runBlocking
import me.obvalor.AppHost
import me.obvalor.core.domain.Error
import me.obvalor.core.domain.Success
import me.obvalor.model.Document
import me.obvalor.settings.repository.SettingsRepository
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The refusals that the settings screens rest on, as the app's repository reports them. */
@RunWith(RobolectricTestRunner::class)
class SettingsRepositoryTest {

    private val host = AppHost()
    private val repo by lazy {
        host.server.seedMember("carol", AppHost.PASSWORD, email = "carol@example.com", phone = "+15550003")
        host.login("carol")
        host.launch()
        host.koin.get<SettingsRepository>()
    }

    @After
    fun tearDown() = host.stop()

    @Test
    fun anUnconfirmedContactIsNotMadePrimaryThePrimaryStaysAndAUsedPhoneIsRefused() = runBlocking<Unit> {
        // Adding the address succeeds but leaves it unconfirmed, so making it primary fails.
        assertTrue(repo.addEmail(mapOf("email" to "work@example.com")) is Success)
        assertTrue(repo.setPrimaryEmail(mapOf("email" to "work@example.com")) is Error)
        assertTrue(repo.deleteEmail(mapOf("email" to "carol@example.com")) is Error)
        // carol was seeded with +15550003, so adding that phone again is refused.
        assertTrue(repo.addPhone(mapOf("phone" to "+15550003")) is Error)
    }

    @Test
    fun aDocumentWithAnUnknownImageAndAnEmptySupportMessageAreRefused() = runBlocking<Unit> {
        // img_front names an image the server has no record of, so the submit is refused.
        val document = Document(doc_type = "passport", doc_number = "X123", name_first = "Carol", name_last = "Doe", img_front = "unknown")
        assertTrue(repo.submitDocument(document) is Error)
        // A support message with two empty text arguments and no attachments is refused.
        assertTrue(repo.support("carol@example.com", "", "", emptyList()) is Error)
    }
}
