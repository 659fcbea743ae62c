/*
 * Gson-mapped version response: base status fields plus a current version that reads as 1 when
 * absent, and forceUpdate integers that read as an empty list when absent.
 */
package com.zennetro.library.advertisement.dto

import com.google.gson.annotations.SerializedName

class DTOVersionConfig : DTOBaseConfig(){
    @SerializedName("current")
    var current: Int? = null
        get() = field?: 1

    @SerializedName("forceUpdate")
    var forceUpdate: ArrayList<Int>? = null
        get() = field?: ArrayList()

    override fun toString(): String {
        return super.toString() + " current : " + current + "      forceUpdate : " + forceUpdate
    }
}
