/*
 * Publishes the Application instance statically in onCreate; reading it earlier throws
 * UninitializedPropertyAccessException.
 */
package com.fenvator.apkextractor

import android.app.Application

class AppApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        appApplication = this
    }

    companion object {
        lateinit var appApplication:AppApplication

    }

}
