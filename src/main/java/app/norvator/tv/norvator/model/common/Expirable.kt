/*
 * Wraps a value with an expiry timestamp on the same clock as getNowInTvApi. Once that clock
 * passes the timestamp, reading value discards the stored value, and only setValue brings one
 * back.
 */
package app.norvator.tv.norvator.model.common

import app.norvator.tv.norvator.model.tvapi.TV_API_DATE_FORMAT
import app.norvator.tv.norvator.model.tvapi.getNowInTvApi
import app.norvator.tv.norvator.model.tvapi.tvApiDateFormatter

import java.text.SimpleDateFormat
import java.util.Locale

class Expirable<Value>(private var _value: Value? = null, private var _expireAt: Long = 0) {

    fun expireNow() {
        _expireAt = 0L
        _value = null
    }

    val expireAt: Long get() = _expireAt

    /**
     * The check is strictly greater, so the value is still live at exactly expireAt, while the
     * default expireAt of 0 makes a new instance expired.
     */
    val hasExpired: Boolean
        get() = getNowInTvApi() > _expireAt

    val value: Value?
        get() = if (hasExpired) {
            _value = null
            _value
        } else
            _value

    fun mutate(): Expirable<Value> = Expirable(_value, expireAt)

    fun setValue(value: Value?, expireAt: Long) {
        _value = value
        _expireAt = expireAt
    }

    override fun toString(): String =
        "Has expired=$hasExpired expire at=${SimpleDateFormat(TV_API_DATE_FORMAT, Locale.getDefault())
            .format(_expireAt)} (local), ${tvApiDateFormatter.format(_expireAt)} (TVAPI), value=$_value"
}
