// Stand-in for the datatransport scheduler service: a() finishes a job without a reschedule.
package com.google.android.datatransport.runtime.scheduling.jobscheduling

import android.app.job.JobParameters
import android.app.job.JobService

class JobInfoSchedulerService : JobService() {
    override fun onStartJob(params: JobParameters) = false

    override fun onStopJob(params: JobParameters) = false

    companion object {
        fun a(service: JobInfoSchedulerService, params: JobParameters) = service.jobFinished(params, false)
    }
}
