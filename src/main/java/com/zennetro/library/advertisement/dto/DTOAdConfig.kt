/*
 * Gson-mapped ad configuration response: base status fields plus ad entries and a sync interval
 * that reads as 24 when absent.
 */
package com.zennetro.library.advertisement.dto

import com.google.gson.annotations.SerializedName

class DTOAdConfig : DTOBaseConfig() {
    /**
     * While unset, each read returns a new empty list, so items added to that list are not kept.
     */
    @SerializedName("adInfoList")
    var adInfoList: ArrayList<DTOAdInfo>? = null
        get() = field?: ArrayList()

    @SerializedName("syncIntervalHour")
    var syncIntervalHour: Int? = null
        get() = field?: 24

    override fun toString(): String {
        return super.toString() + " syncIntervalHour : " + syncIntervalHour + "      adInfoList : " + adInfoList
    }
}
