/*
 * Checks each listed permission against the activity, requests only the missing ones under one
 * request code, and calls the listener either at once when none is missing or later when the
 * result grants every requested one. The activity must pass its permission results to
 * onRequestPermissionsResult, since after a request no other path reaches the listener.
 */
package com.zennetro.library.ui.controller

import android.app.Activity
import android.content.pm.PackageManager
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat

/**
 * Asks for the permissions the activity lists and tells the listener once all of them are held.
 */
class AppPermissionController(private val activity: Activity,
                              private val permissions: Array<String>,
                              private val listener: OnAppPermissionControllerListener) {

    companion object {
        private const val REQUEST_CODE = 1001
    }

    /**
     * With nothing missing no dialog appears; with two of three already held, only the third is
     * asked for.
     */
    fun initializedAppPermission() {
        val missingPermissions = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missingPermissions.isEmpty()) {
            listener.onAppPermissionControllerListenerHaveAllRequiredPermission()
        } else {
            ActivityCompat.requestPermissions(activity, missingPermissions.toTypedArray(), REQUEST_CODE)
        }
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Other request codes are ignored, and an empty or partly denied result calls nothing, so
        // a refusal is never reported to the listener.
        if (requestCode != REQUEST_CODE) return
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            listener.onAppPermissionControllerListenerHaveAllRequiredPermission()
        }
    }

    interface OnAppPermissionControllerListener {
        fun onAppPermissionControllerListenerHaveAllRequiredPermission()
    }
}
