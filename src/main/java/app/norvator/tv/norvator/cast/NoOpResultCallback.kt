/*
 * Receives a Boolean activity result and ignores it, for launches whose outcome needs no handling.
 */
package app.norvator.tv.norvator.cast

import androidx.activity.result.ActivityResultCallback

internal object NoOpResultCallback : ActivityResultCallback<Boolean> {
    override fun onActivityResult(result: Boolean) {}
}
