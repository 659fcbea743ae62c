/*
 * Declares one callback per action on an app entry, each receiving the targeted AppData;
 * implementers decide what each action does.
 */
package com.fenvator.apkextractor.interfaces

import com.fenvator.apkextractor.database.dto.AppData

interface OnAppOptionListener {

    fun onAppOptionExtractApk(appData: AppData)

    fun onAppOptionShareApk(appData: AppData)

    fun onAppOptionInstallApk(appData: AppData)

    fun onAppOptionRunApp(appData: AppData)

    fun onAppOptionAppInfo(appData: AppData)

    fun onAppOptionDeleteApk(appData: AppData)

    fun onAppOptionUninstallApp(appData: AppData)

}
