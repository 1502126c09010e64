/*
 * Converts each rule of a recurring-schedule response into a Rule, copying type, title and id and
 * lifting the params fields up; order is kept, and no rules gives an empty list.
 */
package app.norvator.tv.norvator.model.tvapi.message_queue.response

import app.norvator.tv.norvator.model.tvapi.Rule

object MsqRuleMapper {

    fun map(source: LpvrRecurringScheduleResponse): List<Rule> = source.rules
        .map {
            Rule(
                type = it.type,
                title = it.title,
                id = it.id,
                startAt = it.params.startAt,
                channelId = it.params.channelId,
                channelTitle = it.params.channelTitle,
                duration = it.params.duration,
                interval = it.params.interval
            )
        }
        .toList()

}
