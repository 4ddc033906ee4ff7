// Stand-in for com.tencent.bugly.crashreport.CrashReport, a crash-reporting service. No report
// leaves this machine: crashes stay with the app's own uncaught-exception handler and the log.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport
{
	public static void initCrashReport(Context context, String appId, boolean isDebug)
	{
		// Only writes this line to the log; Bugly's initCrashReport would also install its own
		// crash handler and send crash reports under this app id to its service.
		Log.i("CrashReport", "crash reporting stands in here, app id " + appId + ", nothing is uploaded");
	}
}
