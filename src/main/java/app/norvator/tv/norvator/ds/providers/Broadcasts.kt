/*
 * Keeps one LiveData per event name, created on the first request and reused after; since LiveData
 * holds its last value, a new observer gets the last Intent posted.
 */
package app.norvator.tv.norvator.ds.providers

import android.content.Intent
import androidx.lifecycle.MutableLiveData
import java.util.concurrent.ConcurrentHashMap

/**
 * App-wide events by name (a reminder set, an offer changed, a recording finished): whoever
 * posts an Intent to a name reaches everyone observing it.
 */
class Broadcasts {

    val map: MutableMap<String, MutableLiveData<Intent>> = ConcurrentHashMap()

    fun liveDataFor(name: String): MutableLiveData<Intent> = map.getOrPut(name) { MutableLiveData() }
}
