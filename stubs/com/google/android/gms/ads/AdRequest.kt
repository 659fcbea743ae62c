// Stand-in for the AdMob SDK's AdRequest: carries nothing, the stand-in ads fetch nothing.
package com.google.android.gms.ads

class AdRequest {
    class Builder {
        fun build(): AdRequest {
            return AdRequest()
        }
    }
}
