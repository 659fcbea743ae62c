/*
 * Callbacks for an advertisement's lifecycle: fetching, ready, shown, clicked, finished, cancelled
 * or failed.
 */
package com.zennetro.library.advertisement

interface OnAdvertisementListener {
    fun onAdvertisementFetching()
    fun onAdvertisementReady()
    fun onAdvertisementCancel()
    fun onAdvertisementFailed()
    fun onAdvertisementShown()
    fun onAdvertisementClicked()
    fun onAdvertisementFinished()
}
