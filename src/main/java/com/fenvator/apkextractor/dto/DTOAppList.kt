/*
 * Pairs one AppData with a clicked flag that starts false.
 */
package com.fenvator.apkextractor.dto

import com.fenvator.apkextractor.database.dto.AppData

class DTOAppList(val appData: AppData) {
    var isClicked: Boolean = false
}
