/*
 * Builds one-time WorkManager requests whose builder hands its collected fields to WorkRequest.
 */
package app.core

import androidx.work.ListenableWorker
import androidx.work.OverwritingInputMerger

class OneTimeWorkRequest(builder: OneTimeWorkRequestBuilder) :
    WorkRequest(builder.a, builder.b, builder.c) {

    class OneTimeWorkRequestBuilder(workerClass: Class<out ListenableWorker>) :
        WorkRequest.Builder<OneTimeWorkRequestBuilder, OneTimeWorkRequest>(workerClass) {
        init {
            // Set in init, before any caller configures the builder, so OverwritingInputMerger is
            // the starting merger.
            b.inputMergerClassName = OverwritingInputMerger::class.java.name
        }

        override fun c(): OneTimeWorkRequestBuilder = this

        override fun b(): OneTimeWorkRequest = OneTimeWorkRequest(this)
    }
}
