/*
 * Abstract callback taking a nullable result and nullable progress updates.
 */
package com.zennetro.library.asynctask

abstract class AsyncCallBack<in Value, in Progress>{
	abstract fun onSuccess(value: Value?)
	abstract fun onProgress(progress: Progress?)
}
