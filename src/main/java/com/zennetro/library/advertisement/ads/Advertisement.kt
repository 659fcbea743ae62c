/*
 * Common contract for one ad: readiness check, fetch, shown, finish.
 */
package com.zennetro.library.advertisement.ads

interface Advertisement {
    fun isAdReady(): Boolean
    fun fetchAd()
    fun shownAd()
    fun finishAd()
}
