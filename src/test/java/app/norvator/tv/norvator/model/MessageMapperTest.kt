/*
 * Checks MessageMapper, which turns a parsed WebSocketMessageQuery into a response class chosen by
 * the message type t and the name inside d. Messages are written as JSON and parsed with Gson
 * first, so the tests follow the wire keys: re becomes the reference id and Message the message
 * text. The last test checks that outgoing queries are stamped when they are built.
 */
package app.norvator.tv.norvator.model

import app.norvator.tv.norvator.model.tvapi.message_queue.query.MessageDataQuery
import app.norvator.tv.norvator.model.tvapi.message_queue.query.MessageType
import app.norvator.tv.norvator.model.tvapi.message_queue.query.WebSocketMessageQuery
import app.norvator.tv.norvator.model.tvapi.message_queue.response.ErrorResponse
import app.norvator.tv.norvator.model.tvapi.message_queue.response.IsSuccessResponse
import app.norvator.tv.norvator.model.tvapi.message_queue.response.LpvrStatusResponse
import app.norvator.tv.norvator.model.tvapi.message_queue.response.MessageMapper
import app.norvator.tv.norvator.model.tvapi.message_queue.response.OsdResponse
import app.norvator.tv.norvator.model.tvapi.message_queue.response.RecordingsResponse
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class MessageMapperTest {

    private fun map(json: String) = MessageMapper.map(Gson().fromJson(json, WebSocketMessageQuery::class.java))

    @Test
    fun mapsMessageQueueMessagesByTypeAndName() {
        // A procedure named osd maps its params into an OsdResponse: the label, the choices and
        // the timeout.
        val osd = map("""{"t":"procedure","re":"r1","d":{"name":"osd","success":true,
            "params":{"label":"Continue?","choices":[{"label":"Yes","value":"y"}],"timeout":10}}}""") as OsdResponse
        assertEquals("r1", osd.referenceId)
        assertEquals("Continue?", osd.label)
        assertEquals("y", osd.choices.single().value)
        assertEquals(10, osd.timeout)

        // An lpvrstatus control reads ready and the storage fields, with freeSpace taken from
        // storageFreeSpace. supportsRecurringRecordings comes out false when the JSON omits it.
        val status = map("""{"t":"control","re":"r2","d":{"name":"lpvrstatus","success":true,"ready":true,
            "storageTotalSpace":100,"storageFreeSpace":40}}""") as LpvrStatusResponse
        assertTrue(status.ready)
        assertFalse(status.supportsRecurringRecordings)
        assertEquals(40, status.freeSpace)

        // A play control with no success field reads as not successful, with its text from the
        // capitalised Message key and its label from params.
        val played = map("""{"t":"control","re":"r3","d":{"name":"play","Message":"busy","params":{"label":"x"}}}""") as IsSuccessResponse
        assertFalse(played.success)
        assertEquals("busy", played.message)
        assertEquals("x", played.label)

        // With no re and no recordings list, lpvrrecordings still maps, giving an empty list.
        val recordings = map("""{"t":"control","d":{"name":"lpvrrecordings"}}""") as RecordingsResponse
        assertTrue(recordings.recordings.isEmpty())

        // A message of type error maps to ErrorResponse, with Message as the error text and
        // errorLevel passed through.
        val error = map("""{"t":"error","re":"r4","d":{"name":"play","Message":"bad","errorLevel":"fatal"}}""") as ErrorResponse
        assertEquals("r4", error.referenceId)
        assertEquals("bad", error.errorMessage)
        assertEquals("fatal", error.errorLevel)
    }

    @Test
    fun unhandledNamesGiveAnErrorAndIncompleteMessagesThrow() {
        // A control name the mapper does not handle yields an ErrorResponse with this fixed text
        // instead of throwing.
        assertEquals("Not yet implemented", (map("""{"t":"control","re":"r","d":{"name":"stall"}}""") as ErrorResponse).errorMessage)
        // An osd procedure without params throws IllegalStateException with this exact message,
        // and a notify message carrying only a name throws IllegalArgumentException.
        val noParams = runCatching { map("""{"t":"procedure","d":{"name":"osd"}}""") }.exceptionOrNull()
        assertTrue(noParams is IllegalStateException)
        assertEquals("Procedure message had no params!", noParams?.message)
        assertTrue(runCatching { map("""{"t":"notify","d":{"name":"notify"}}""") }.exceptionOrNull() is IllegalArgumentException)
    }

    @Test
    fun eachOutgoingMessageIsStampedWhenItIsBuilt() {
        val first = WebSocketMessageQuery(MessageType.CONTROL, MessageDataQuery.discover)
        // The sleep lasts more than one second, so the two stamps taken at construction differ
        // even if the stamp only counts whole seconds.
        Thread.sleep(1100)
        val second = WebSocketMessageQuery(MessageType.CONTROL, MessageDataQuery.discover)
        assertNotEquals(first.timeStamp, second.timeStamp)
    }
}
