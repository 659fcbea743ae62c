/*
 * Lists the ad types with an integer index and looks them up by that index.
 */
package com.zennetro.library.advertisement.enums

enum class AdType(val adTypeIndex: Int) {
    BANNER(0),
    INTERSTITIAL(1);

    companion object {
        fun getAdType(providerIndex: Int): AdType {
            for (item in AdType.values()) {
                if (item.adTypeIndex == providerIndex) {
                    return item
                }
            }

            // Any unmatched index, such as 5 or -1, falls back to BANNER.
            return BANNER
        }
    }
}
