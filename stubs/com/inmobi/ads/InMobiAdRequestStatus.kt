// Stand-in for the InMobi SDK's InMobiAdRequestStatus: why a load failed.
package com.inmobi.ads

class InMobiAdRequestStatus(val message: String)
