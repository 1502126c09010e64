/*
 * Fetches a channel's schedule, turns each entry into a Program, keeps those that overlap a
 * one-day window, and reports progress, empty or the list to a ProgramsView. Each loadPrograms
 * cancels the previous job before it starts, so only the latest request reaches the view, and the
 * detached signal cancels whatever is running. The work runs in a MainScope, so the view calls
 * happen on the main thread.
 */
package app.norvator.tv.norvator.tvguide.slotMachineGuide.programsItem

import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.model.channel.Channel
import app.norvator.tv.norvator.model.program.Program
import app.norvator.tv.norvator.model.tvapi.ShortEpg
import app.norvator.tv.norvator.model.tvapi.data
import app.norvator.tv.norvator.model.tvapi.timeInMillis
import app.norvator.tv.norvator.tvapi.TvApiAssetMapper
import io.reactivex.Maybe
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit

/**
 * Loads a channel's schedule from the TV API for one day and hands the column the programmes of
 * that day; a load still running when the column leaves the window is dropped.
 */
internal class SlotMachinePresenter(
    private val view: ProgramsView,
    private val dataProvider: DataProvider,
    detached: Maybe<Boolean>
) {

    private val scope = MainScope()
    private var job: Job? = null

    init {
        // Cancels only the job that is current when detached emits; a later loadPrograms starts a
        // new one.
        detached.subscribe { job?.cancel() }
    }

    /** [day] is the day's local midnight; [timestamp] the time to show once loaded. */
    fun loadPrograms(channel: Channel, day: Long, timestamp: Long) {
        job?.cancel()
        view.hideEmpty()
        view.showProgress()
        job = scope.launch {
            // Null data becomes an empty schedule, which ends in showEmpty.
            val schedule = TvApiAssetMapper.safeCall { dataProvider.tvApi().getChannelSchedule(channel.url) }.data.orEmpty()
            val dayEnd = day + TimeUnit.DAYS.toMillis(1)
            // This is an overlap test. A programme from 23:30 to 00:30 is kept for both days,
            // since its end is after one day's start and its start is before that day's end.
            val programs = schedule.map(::toProgram).filter { it.endTime > day && it.startTime < dayEnd }
            view.hideProgress()
            if (programs.isEmpty()) view.showEmpty() else view.showPrograms(programs, timestamp, channel)
        }
    }

    private fun toProgram(epg: ShortEpg): Program = Program().apply {
        locId = epg.id
        title = epg.title
        description = epg.description.orEmpty()
        startTime = epg.startTime.timeInMillis()
        endTime = epg.endTime.timeInMillis()
        duration = endTime - startTime
    }
}
