// Stand-in for com.yanzhenjie.permission.Action of com.yanzhenjie:permission (no registry serves
// it): the callback of a granted or denied permission request.
package com.yanzhenjie.permission;

public interface Action<T>
{
	void onAction(T data);
}
