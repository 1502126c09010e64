/*
 * Single-method callback given the ended program's locId, which may be null.
 */
package app.norvator.tv.norvator.ds.models.listeners

/** Told when the program with [locId] has ended. */
fun interface ProgramFinishListener {
    fun onProgramFinished(locId: String?)
}
