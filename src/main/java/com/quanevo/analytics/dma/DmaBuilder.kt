/*
 * Passes DMA consent state to each registered DMAComputable in the order they were added, and each
 * gets the same context and both flags. build copies the list, so a built instance does not change
 * if more dependencies are added later.
 */
package com.quanevo.analytics.dma

import android.content.Context

class DmaBuilder private constructor(private val dependencies: List<DMAComputable>) {

    fun start(context: Context, isGdprStatus: Boolean, isAdsPersonalization: Boolean) {
        for (dependency in dependencies) {
            dependency.start(context, isGdprStatus, isAdsPersonalization)
        }
    }

    class Builder {
        private val dependencies: MutableList<DMAComputable> = mutableListOf()

        fun addDependency(dependency: DMAComputable) = apply { dependencies.add(dependency) }

        fun build() = DmaBuilder(dependencies.toList())
    }
}
