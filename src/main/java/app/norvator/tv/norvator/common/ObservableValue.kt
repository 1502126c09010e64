/*
 * A MutableLiveData whose getter promises a non-null value.
 */
package app.norvator.tv.norvator.common

import androidx.lifecycle.MutableLiveData

/**
 * LiveData that always holds a value, starting with [initial].
 */
class ObservableValue<T : Any>(initial: T) : MutableLiveData<T>(initial) {
    /**
     * Throws if null was ever set, so callers must only set non-null values.
     */
    override fun getValue(): T = super.getValue()!!
}
