/*
 * Extension property that keeps only the removable entries, in their original order. For example,
 * [A(true), B(false)] gives [A], and each read builds a new list.
 */
@file:JvmName("DeviceEntryKt")

package app.norvator.tv.norvator.model.tvapi

val List<DeviceEntry>.removable: List<DeviceEntry>
    get() {

        val list = mutableListOf<DeviceEntry>()
        forEach { item ->
            if (item.removable) {
                list.add(item)
            }
        }

        return list
    }
