package app.norvator.tv.norvator.ds.models.program

import app.norvator.tv.norvator.model.program.Program
import java.util.ArrayList

object ProgramDiffUtil {
    @JvmStatic
    fun areTheSame(oldProgram: Program?, newProgram: Program?): Boolean =
        oldProgram != null && newProgram != null && oldProgram.locId == newProgram.locId

    /*
        Takes @{param newList} to add into @{param oldList} if they don't exist there.
        Then sorts @{param oldList} by Program; startTime.
     */
    @JvmStatic
    fun combineWithoutRepeating(newList: List<Program>, oldList: MutableList<Program>) {
        // Collected first so oldList is not modified while it is iterated. Duplicates inside
        // newList are all added.
        val entriesToAdd: MutableList<Program> = ArrayList()
        for (newEntry: Program in newList) {
            var hasInOldEntries = false //if old entries already had a checked program, no need to add it
            for (oldEntry: Program in oldList) {
                if (areTheSame(newEntry, oldEntry)) {
                    hasInOldEntries = true
                    break
                }
            }
            if (!hasInOldEntries) entriesToAdd.add(newEntry)
        }
        oldList.addAll(entriesToAdd)
        // Sorting is stable, so programs with equal start times keep their insertion order.
        oldList.sortWith(Comparator { first, second -> first.startTime.compareTo(second.startTime) })
    }

}
