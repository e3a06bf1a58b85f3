/*
 * Combines several ROIComputable trackers behind one object. Each start, sendRevenue and stop call
 * is forwarded to every dependency in the order they were added. build copies the list, so adding
 * more dependencies later does not change a built instance.
 */
package com.quanevo.analytics.roi

import android.content.Context
import com.quanevo.analytics.AdsDataModel

class RoiBuilder private constructor(private val dependencies: List<ROIComputable>) {

    fun sendRevenue() {
        for (dependency in dependencies) {
            dependency.sendRevenue()
        }
    }

    fun sendRevenue(params: AdsDataModel) {
        for (dependency in dependencies) {
            dependency.sendRevenue(params)
        }
    }

    fun start(context: Context, isDebug: Boolean) {
        for (dependency in dependencies) {
            dependency.start(context, isDebug)
        }
    }

    fun stop() {
        for (dependency in dependencies) {
            dependency.stop()
        }
    }

    class Builder {
        private val dependencies: MutableList<ROIComputable> = mutableListOf()
        fun addDependency(dependency: ROIComputable) = apply { dependencies.add(dependency) }
        fun build() = RoiBuilder(dependencies.toList())
    }
}
