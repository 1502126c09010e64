/*
 * Shared helpers for SDK-gated calls, null handling, current time and typed Bundle reads and
 * writes.
 */
package app.norvator.tv.norvator.model.utils

import android.os.Build
import android.os.Bundle

import java.io.Serializable
import java.util.Calendar

/**
 * Returns null when the device SDK is below sdkInt, so null can also mean the block never ran.
 */
fun <T> doOnSdkAndUp(sdkInt: Int, block: () -> T): T? = if (Build.VERSION.SDK_INT >= sdkInt) block() else null

/**
 * Milliseconds since the epoch, read from a default-zone Calendar instance.
 */
fun getCurrentTvApiTime(): Long {
    val time = Calendar.getInstance()
    return time.timeInMillis
}

/**
 * run is called only when the key holds a non-null value; the cast to T is unchecked.
 */
inline fun <T> Bundle.getIfHasKey(key: String, run: (T) -> Unit) {
    get(key)?.let {
        run(get(key) as T)
    }
}

inline fun <A: Any, B: Any, R> ifNotNull(a: A?, b: B?, code: (a: A, b: B) -> R): R? = if (a != null && b != null) code(a, b) else null

/**
 * Returns the receiver unless it is null; block is evaluated only in the null case.
 */
infix fun <T> T?.orElse(block: () -> T): T {
    return if (this == null) block() else this
}

/**
 * Values of any type not listed are silently dropped. A String matches the String branch first, so
 * "abc" is stored with putString rather than putSerializable.
 */
inline fun <T> Bundle.putIf(key: String, t: T, predicate: (T) -> Boolean) {
    if (predicate(t)) {
        when (t) {
            is String -> { putString(key, t) }
            is Int -> { putInt(key, t) }
            is Long -> { putLong(key, t) }
            is Float -> { putFloat(key, t) }
            is Boolean -> { putBoolean(key, t) }
            is Bundle -> { putBundle(key, t) }
            is Double -> { putDouble(key, t) }
            is Serializable -> { putSerializable(key, t) }
        }
    }
}
