package com.zennetro.library.asynctask

/**
 * Both callbacks may receive null values.
 */
interface AsyncCallBack<in Value, in Progress>{
	fun onSuccess(value: Value?)
	fun onProgress(progress: Progress?)
}
