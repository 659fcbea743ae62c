/*
 * Status fields shared by the config responses, filled by Gson, starting as false, -1 and empty.
 */
package com.zennetro.library.advertisement.dto

import com.google.gson.annotations.SerializedName

open class DTOBaseConfig{
    @SerializedName("isSuccess")
    var isSuccess: Boolean = false

    @SerializedName("errorCode")
    var errorCode: Int = -1

    @SerializedName("errorMessage")
    var errorMessage: String = ""
        get() = field.trim()
}
