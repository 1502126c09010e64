/*
 * Lets a view expose its delegate's ratio setter.
 */
package app.norvator.tv.norvator.common.ui.tvapi

/**
 * A view that keeps its height at a set ratio of its width through an [AspectRatioDelegate].
 */
interface AspectRatioHolder {
    val delegate: AspectRatioDelegate

    /**
     * Returns this so that calls can be chained.
     */
    fun setAspectRatio(aspectRatio: Float): AspectRatioHolder {
        delegate.aspectRatio = aspectRatio
        return this
    }
}
