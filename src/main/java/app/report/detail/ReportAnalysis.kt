/*
 * Defines the base for report analyses and the value types they return. A subclass keeps a list of
 * daily usage and implements createAnalysis to turn chart data into an AnalysisData. AnalysisData
 * bundles a data type, a range type, the most-active and least-active summary, and optional goal
 * statistics. All three value classes write their equals, hashCode and toString by hand, field by
 * field.
 */
package app.report.detail

import android.content.Context
import app.chart.ChartData
import app.timeline2.DailyUsage

abstract class ReportAnalysis(steps: List<DailyUsage>) {
    /**
     * Public and mutable, so callers can replace the list after construction.
     */
    var steps: List<DailyUsage>

    init {
        this.steps = steps
    }

    /**
     * Receives a Context alongside the chart data; ChartReportAnalysis reads only the chart data.
     */
    abstract fun createAnalysis(context: Context, chartData: ChartData): AnalysisData

    class AnalysisDataMost(
        val activeTime: Long,
        val activeValue: Double,
        val leisureTime: Long,
        val leisureValue: Double,
    ) {
        /**
         * activeIndex and leisureIndex are set after construction. They are left out of equals,
         * hashCode and toString, so two summaries that differ only in chart indices compare equal.
         */
        var activeIndex: Int = 0
        var leisureIndex: Int = 0
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is AnalysisDataMost) {
                return false
            }

            if (activeTime != other.activeTime) return false
            // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, the same
            // bit-based view Double.hashCode uses, so equals and hashCode stay consistent.
            if (java.lang.Double.compare(activeValue, other.activeValue) != 0) return false
            if (leisureTime != other.leisureTime) return false
            return java.lang.Double.compare(leisureValue, other.leisureValue) == 0
        }

        /**
         * Folds the same four fields equals compares, in the same order, using the multiplier 31.
         */
        override fun hashCode(): Int {
            var result = activeTime.hashCode()
            result = 31 * result + activeValue.hashCode()
            result = 31 * result + leisureTime.hashCode()
            result = 31 * result + leisureValue.hashCode()
            return result
        }

        override fun toString(): String {
            return "AnalysisDataMost(" +
                "activeTime=$activeTime, " +
                "activeValue=$activeValue, " +
                "leisureTime=$leisureTime, " +
                "leisureValue=$leisureValue" +
                ")"
        }
    }

    class AnalysisDataGoal(
        val totalCount: Int,
        val reachCount: Int,
        val maxContinueReachCount: Int,
        val maxContinueReachStartDate: Long,
    ) {
        /**
         * All four fields must match; maxContinueReachStartDate is compared as a plain Long value.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is AnalysisDataGoal) {
                return false
            }

            if (totalCount != other.totalCount) return false
            if (reachCount != other.reachCount) return false
            if (maxContinueReachCount != other.maxContinueReachCount) return false
            return maxContinueReachStartDate == other.maxContinueReachStartDate
        }

        override fun hashCode(): Int {
            var result = totalCount
            result = 31 * result + reachCount
            result = 31 * result + maxContinueReachCount
            result = 31 * result + maxContinueReachStartDate.hashCode()
            return result
        }

        override fun toString(): String {
            return "AnalysisDataGoal(totalCount=$totalCount, reachCount=$reachCount, maxContinueReachCount=$maxContinueReachCount, maxContinueReachStartDate=$maxContinueReachStartDate)"
        }
    }

    /**
     * dataType is private and is reached only through equals, hashCode and toString. goalData may
     * be null, and hashCode counts a null goalData as 0.
     */
    class AnalysisData(
        private val dataType: Int,
        val rangeType: Int,
        val mostData: AnalysisDataMost,
        val goalData: AnalysisDataGoal? = null,
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is AnalysisData) {
                return false
            }

            if (dataType != other.dataType) return false
            if (rangeType != other.rangeType) return false
            if (mostData != other.mostData) return false
            return goalData == other.goalData
        }

        override fun hashCode(): Int {
            var result = dataType
            result = 31 * result + rangeType
            result = 31 * result + mostData.hashCode()
            result = 31 * result + (goalData?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "AnalysisData(dataType=$dataType, rangeType=$rangeType, mostData=$mostData, goalData=$goalData)"
        }
    }

    companion object {
    }
}
