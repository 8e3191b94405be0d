// Stand-in for the Facebook Audience Network ads service, which is not rebuilt here: there is no
// ad server, so nothing loads by itself. The listener is kept so that a test can deliver a load.
package com.facebook.ads

import android.content.Context
import android.util.AttributeSet
import android.view.View

interface Ad

class AdError

interface NativeAdListener {
    fun onError(ad: Ad?, adError: AdError?)
    fun onAdLoaded(ad: Ad?)
    fun onMediaDownloaded(ad: Ad?)
    fun onAdClicked(ad: Ad?)
    fun onLoggingImpression(ad: Ad?)
}

class AdChoicesView(context: Context, ad: NativeAdBase, expandable: Boolean) : View(context)

class AdIconView(context: Context, attrs: AttributeSet?) : View(context, attrs)

class MediaView(context: Context, attrs: AttributeSet?) : View(context, attrs)

open class NativeAdBase(context: Context, val placementId: String) : Ad {
    enum class MediaCacheFlag { ALL }

    var listener: NativeAdListener? = null
    val isAdInvalidated = false
    val advertiserName: String? = null
    val adBodyText: String? = null
    val adSocialContext: String? = null
    val adCallToAction: String? = null
    val sponsoredTranslation: String? = null
    fun hasCallToAction() = adCallToAction != null
    fun setAdListener(adListener: NativeAdListener) {
        listener = adListener
    }

    fun unregisterView() {}
    fun loadAd(flag: MediaCacheFlag) {}
}

class NativeAd(context: Context, placementId: String) : NativeAdBase(context, placementId) {
    fun registerViewForInteraction(view: View, media: MediaView, icon: AdIconView, clickable: List<View>) {}
}
