/*
 * Contract between SlotMachinePresenter and a guide column: progress and empty states are switched
 * on and off separately, and showPrograms delivers one loaded day for a channel.
 */
package app.norvator.tv.norvator.tvguide.slotMachineGuide.programsItem

import app.norvator.tv.norvator.model.channel.Channel
import app.norvator.tv.norvator.model.program.Program

/** A guide column as its presenter drives it. */
internal interface ProgramsView {
    fun showProgress()
    fun hideProgress()
    fun showEmpty()
    fun hideEmpty()

    /** Shows [programs] of [channel], scrolled to [time] when it is above 0. */
    fun showPrograms(programs: List<Program>, time: Long, channel: Channel)
}
