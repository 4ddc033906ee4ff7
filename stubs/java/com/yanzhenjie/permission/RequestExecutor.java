// Stand-in for com.yanzhenjie.permission.RequestExecutor of com.yanzhenjie:permission (no registry
// serves it): lets a Rationale go on with a request or cancel it.
package com.yanzhenjie.permission;

public interface RequestExecutor
{
	void execute();

	void cancel();
}
