// Stand-in for the StartApp SDK's Ad, the ad its listeners are told about.
package com.startapp.android.publish.adsCommon

open class Ad
