/*
 * Job callback that starts LanveriaPushService with action code 107 each time the job fires, then
 * marks the job finished without rescheduling. Returning false tells the scheduler that no work is
 * still in progress.
 */
package com.lanveria.android.push.main;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;

import com.lanveria.android.push.utils.LogUtil;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class LanveriaPushJobService extends JobService
{
	@Override
	public boolean onStartJob(JobParameters params)
	{
		try
		{
			Intent service = new Intent(this, LanveriaPushService.class);
			service.putExtra("startServiceAction", 107);
			startService(service);
			jobFinished(params, false);
			LogUtil.info("LanveriaPushJobService onStartJob");
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean onStopJob(JobParameters params)
	{
		LogUtil.info("LanveriaPushJobService onStopJob");
		return false;
	}
}
