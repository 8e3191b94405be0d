// Stand-in for the Google Mobile Ads service, which is not rebuilt here: there is no ad server, so
// nothing loads by itself. Listeners are kept so that a test can deliver a load.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

object MobileAds {
    @JvmStatic
    fun initialize(context: Context) {}
}

class AdRequest {
    class Builder {
        fun build() = AdRequest()
    }
}

open class AdListener {
    open fun onAdLoaded() {}
    open fun onAdClosed() {}
}

class AdView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    var adListener: AdListener? = null
    fun loadAd(request: AdRequest) {}
}

class InterstitialAd(context: Context) {
    var adUnitId: String? = null
    var adListener: AdListener? = null
    /** Only a test's own call marks an interstitial loaded. */
    var isLoaded = false
    fun loadAd(request: AdRequest) {}
    /** A stand-in shows nothing: the ad is closed at once. */
    fun show() {
        adListener?.onAdClosed()
    }
}
