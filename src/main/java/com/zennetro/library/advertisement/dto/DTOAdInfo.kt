/*
 * Gson-mapped single ad entry: provider and type read as -1 when absent, and both ids read as
 * trimmed strings, empty when absent.
 */
package com.zennetro.library.advertisement.dto

import com.google.gson.annotations.SerializedName

class DTOAdInfo{
    @SerializedName("adProvider")
    var adProvider: Int? = null
        get() = field?: -1

    /**
     * Trimming runs on each read, so " abc " reads back as "abc" while the stored field keeps the
     * spaces.
     */
    @SerializedName("appId")
    var appId: String? = null
        get() = field?.trim()?: ""

    @SerializedName("adId")
    var adId: String? = null
        get() = field?.trim()?: ""

    @SerializedName("adType")
    var adType: Int? = null
        get() = field?: -1

    override fun toString(): String {
        return super.toString() + "  AdProvider : " + adProvider + "     AppId : " + appId + "        AdId : " + adId + "      AdType : " + adType
    }
}
