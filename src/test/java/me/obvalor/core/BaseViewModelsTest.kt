/*
 * JVM tests of how BaseViewModel turns results into messages, and of how SwipeViewModel marks rows
 * and deletes them after a delay with undo. Rows is a small SwipeViewModel that serves fixed pages
 * of ids and records every list passed to deleteQuery, so a test can see which ids were deleted
 * and when. host is created only so that the app's Koin is running.
 */
package me.obvalor.core

import me.obvalor.AppHost
import me.obvalor.core.domain.Error
import me.obvalor.core.domain.MessageResponse
import me.obvalor.core.domain.MessageType
import me.obvalor.core.domain.ServerDownError
import me.obvalor.core.domain.Success
import me.obvalor.core.domain.UpdateAppError
import me.obvalor.core.domain.Warning
import me.obvalor.core.swipe.SwipeViewModel
import me.obvalor.model.Withdrawals
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Messages of a result, and the swipe list's marking and delete with undo. */
@RunWith(RobolectricTestRunner::class)
class BaseViewModelsTest {
    // The app's Koin: a success's message is read with the app's Moshi.
    private val host = AppHost()

    @After
    fun tearDown() = host.stop()

    /**
     * Each inner list is one page, taken with the 1-based page counter.
     */
    private class Rows(private val pages: List<List<String>>) : SwipeViewModel() {
        val deleted = mutableListOf<List<String?>>()

        override fun loadMore() {
            // Adds page page−1 as rows keyed by id and publishes the whole list. With one page,
            // the first load raises page to 2, and 2 > 1 stops paging.
            listAll.addAll(pages[page - 1].map { Withdrawals(it, "card", 1.0, "", "pending", "", null, emptyList()) })
            items.data = listAll
            page++
            isPagingStopped = page > pages.size
        }

        override fun deleteQuery(list: List<String?>) {
            // Records the ids instead of sending them anywhere, so the test can check when a
            // delete went out.
            deleted += list
        }

        // The swipeIds currently shown, or empty when the list has no value yet.
        fun ids() = items.value.orEmpty().map { it.swipeId }
    }

    @Test
    fun eachFailureShowsItsKindOfMessage() {
        // An anonymous subclass gives a plain BaseViewModel to pass results to.
        val viewModel = object : BaseViewModel() {}
        // Hands a result to handle and returns the type of the message that results.
        fun shown(result: me.obvalor.core.domain.Result<*, *>): MessageType? {
            viewModel.handle(result)
            return viewModel.message.value?.type
        }
        assertEquals(MessageType.ERROR, shown(Error(MessageResponse("e"))))
        assertEquals(MessageType.WARNING, shown(Warning(MessageResponse("w"))))
        // The update message also keeps its url, checked on the next line.
        assertEquals(MessageType.UPDATE_APP_REQUIRED, shown(UpdateAppError(MessageResponse("u", url = "https://store.example/app"))))
        assertEquals("https://store.example/app", viewModel.message.value?.url)
        assertEquals(MessageType.SERVER_DOWN, shown(ServerDownError(MessageResponse("down"))))
        // A success shows the message its answer carries, and leaves the last one when it has none.
        assertEquals(MessageType.SUCCESS, shown(Success(mapOf("message" to "Saved"))))
        assertEquals("Saved", viewModel.message.value?.message)
        // A success whose data has no message still reports the SUCCESS type.
        assertEquals(MessageType.SUCCESS, shown(Success(Unit)))

        viewModel.error("no email")
        // error builds a MessageResponse whose type is ERROR.
        assertEquals(MessageResponse("no email", type = MessageType.ERROR), viewModel.message.value)
        viewModel.warning("check it")
        assertEquals(MessageType.WARNING, viewModel.message.value?.type)
    }

    @Test
    fun swipedRowsHideUntilTheTimerEndsAndUndoBringsThemBack() {
        val rows = Rows(listOf(listOf("1", "2", "3")))
        // refresh loads the first page: 1, 2, 3.
        rows.refresh()

        // Swiping row "2" hides it at once and shows the undo timer.
        rows.addToDelete(listOf(rows.items.value!![1]))
        assertEquals(listOf("1", "3"), rows.ids())
        assertEquals(true, rows.timerShow.value)
        // Undo puts it back, and nothing has reached deleteQuery.
        rows.deleteUndo()
        assertEquals(listOf("1", "2", "3"), rows.ids())
        assertTrue(rows.deleted.isEmpty())

        // Swipes "1"; row 0 then becomes "2".
        rows.addToDelete(listOf(rows.items.value!![0]))
        // A second swipe while the first waits sends the first at once.
        rows.addToDelete(listOf(rows.items.value!![0]))
        // Only "1" has gone out so far; "2" is still waiting.
        assertEquals(listOf(listOf<String?>("1")), rows.deleted)
        rows.deleteFinally()
        // deleteFinally sends the waiting "2", leaves only "3" and hides the timer.
        assertEquals(listOf(listOf<String?>("1"), listOf<String?>("2")), rows.deleted)
        assertEquals(listOf("3"), rows.ids())
        assertEquals(false, rows.timerShow.value)
    }

    @Test
    fun markAllAfterAnEditSessionMarksEveryRowAndDeletesThem() {
        val rows = Rows(listOf(listOf("1", "2")))
        rows.refresh()

        // Opens edit mode, then closes it.
        rows.changeEditMode()
        rows.changeEditMode() // closing edit mode unmarks everything
        rows.changeEditMode()
        // With edit mode reopened, mark-all marks both rows.
        rows.changeMarkAll()
        assertTrue(rows.items.value!!.all { it.marked })

        // Deleting the marked rows hides them and closes edit mode; nothing is sent until
        // deleteFinally, which passes both ids in one list.
        rows.deleteMarkedItems()
        assertEquals(emptyList<String>(), rows.ids())
        assertFalse(rows.isEditMode.value!!)
        rows.deleteFinally()
        assertEquals(listOf(listOf<String?>("1", "2")), rows.deleted)
    }
}
