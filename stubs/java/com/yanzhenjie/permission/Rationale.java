// Stand-in for com.yanzhenjie.permission.Rationale of com.yanzhenjie:permission (no registry
// serves it): explains a request to the user, who goes on (executor.execute()) or stops it
// (executor.cancel(), which reports a denial).
package com.yanzhenjie.permission;

import android.content.Context;

public interface Rationale<T>
{
	void showRationale(Context context, T data, RequestExecutor executor);
}
