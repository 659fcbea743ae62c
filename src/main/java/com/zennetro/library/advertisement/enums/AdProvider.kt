package com.zennetro.library.advertisement.enums

/**
 * providerIndex is the number the remote ad config gives for a network; existing values must keep
 * their meaning.
 */
enum class AdProvider(val providerIndex: Int) {
    AD_MOB(0),
    START_APP(1),
    IN_MOBI(2);

    companion object {
        fun getAdProvider(providerIndex: Int): AdProvider {
            for (item in AdProvider.values()) {
                if (item.providerIndex == providerIndex) {
                    return item
                }
            }

            // Any index with no matching entry, including negative ones, falls back to AD_MOB
            // instead of failing.
            return AD_MOB
        }
    }
}
