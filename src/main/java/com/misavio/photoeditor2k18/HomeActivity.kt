/*
 * Runs the home screen of a photo editor: the user takes a picture or picks one from the gallery,
 * the image goes to IxmeNiaActivity for editing, and the edited image's Uri is passed to
 * ResultActivity. Camera and gallery taps first make sure camera and storage permissions are
 * granted on Android M and later. If they are not, buttonFlag remembers which button was tapped so
 * the permission callback can resume that action. All results come back through onActivityResult,
 * told apart by the three request codes. A banner, a native and an interstitial ad are loaded in
 * onCreate, and the interstitial, when loaded, is shown between the editor and ResultActivity.
 */
package com.misavio.photoeditor2k18

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.support.annotation.RequiresApi
import android.support.v4.content.FileProvider
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.ixmenia.sdk.activity.IxmeNiaActivity
import com.facebook.ads.Ad
import com.facebook.ads.AdChoicesView
import com.facebook.ads.AdError
import com.facebook.ads.AdIconView
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdBase
import com.facebook.ads.NativeAdListener
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.misavio.photoeditor2k18.Utility.Utils

import kotlinx.android.synthetic.main.activity_home.*

import java.io.File

class HomeActivity : AppCompatActivity() {

    /**
     * Request codes that onActivityResult compares against to tell the camera, gallery and editor
     * results apart.
     */
    private val CAMERA_INTENT_CODE = 111
    private val GALLERY_INTENT_CODE = 222
    private val PHOTO_EDITOR_INTENT_CODE = 333

    /**
     * Assigned in loadNativeAd; its listener compares the ad delivered in each callback against
     * this reference.
     */
    private lateinit var nativeAd: NativeAd
    /**
     * Set to 1 by the camera button and 2 by the gallery button before permissions are checked.
     * onRequestPermissionsResult opens the camera only for 1 and the gallery for any other value.
     */
    private var buttonFlag: Int = 0
    /**
     * Set in openCamera and read back in onActivityResult, because the camera result itself does
     * not carry the output location. It is kept in the saved state, as the activity may be
     * recreated while the camera app is in front.
     */
    private lateinit var fileUri: Uri
    private lateinit var mContext: Context
    private lateinit var interstitialAd: InterstitialAd
    /**
     * Holds the editor's result only while the interstitial is on screen. It is assigned right
     * before show(), so it is set by the time onAdClosed reads it.
     */
    private lateinit var resultImageIntent: Intent

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        mContext = this
        // Restores the camera output Uri written by onSaveInstanceState, so a camera result can
        // still be found after the activity is recreated.
        savedInstanceState?.getParcelable<Uri>("fileUri")?.let { fileUri = it }
        MobileAds.initialize(mContext)
        adView.loadAd(AdRequest.Builder().build())
        interstitialAd = InterstitialAd(mContext)
        interstitialAd.adUnitId = Utils.getInterstitialAdId()
        // The interstitial starts loading here and is only used later, when an edit finishes; if
        // it is not loaded by then, onActivityResult skips it.
        interstitialAd.loadAd(AdRequest.Builder().build())
        adView.adListener = object : AdListener() {
            override fun onAdLoaded() {
                // The banner is shown only from this callback, after an ad has actually loaded.
                adView.visibility = View.VISIBLE
            }
        }
        interstitialAd.adListener = object : AdListener() {
            override fun onAdClosed() {
                // Runs after the user dismisses the interstitial, so ResultActivity opens after
                // the ad. It gets the edited image's Uri as a string under "uri", the same extra
                // used when no ad is shown.
                val resultIntent = Intent(mContext, ResultActivity::class.java)
                resultIntent.putExtra("uri", resultImageIntent.data.toString())
                startActivity(resultIntent)
            }
        }
        loadNativeAd()
        imgCamera.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                buttonFlag = 1
                // From M on, permissions are granted at runtime and must be checked on each tap.
                // Below M they come with installation, so the camera opens directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Utils.isPermissionsAllowed(mContext)) {
                        requestPermissionsForCameraAndExtStorage()
                    } else {
                        openCamera()
                    }
                } else {
                    openCamera()
                }
            }
        })

        imgGallery.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                buttonFlag = 2
                // Same check as the camera button; after a grant, buttonFlag value 2 makes the
                // permission callback open the gallery.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Utils.isPermissionsAllowed(mContext)) {
                        requestPermissionsForCameraAndExtStorage()
                    } else {
                        openGallery()
                    }
                } else {
                    openGallery()
                }
            }
        })

        imgMyPhotos.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                startActivity(Intent(mContext, MyPhotosActivity::class.java))
            }
        })

        imgRateUs.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                val appName = packageName
                try {
                    // Tries the store app's market: scheme first. If no app handles it,
                    // ActivityNotFoundException falls back to the store's web page for the same
                    // package name.
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW, Uri
                                .parse("market://details?id=" + appName)
                        )
                    )
                } catch (ex: android.content.ActivityNotFoundException) {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW, Uri.parse(
                                "https://play.google.com/store/apps/details?id="
                                        + appName
                            )
                        )
                    )
                }

            }
        })
        imgShareApp.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                val sendIntent = Intent()
                sendIntent.action = Intent.ACTION_SEND
                sendIntent.type = "text/plain"
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Photo Editor 2k18")
                sendIntent.putExtra(Intent.EXTRA_TEXT, resources.getString(R.string.share_msg))
                // The chooser lets the user pick any app that accepts plain text and shows the
                // share_using string as its title.
                startActivity(Intent.createChooser(sendIntent, resources.getString(R.string.share_using)))
            }
        })
    }

    private fun loadNativeAd() {
        val id = resources.getString(R.string.facebook_ad_placement_id)
        // Instantiate a NativeAd object.
        nativeAd = NativeAd(mContext, id)
        nativeAd.setAdListener(object : NativeAdListener {
            override fun onError(ad: Ad?, adError: AdError?) {
            }

            override fun onAdLoaded(ad: Ad?) {
                // Ignores callbacks that are not for the ad currently held in nativeAd.
                if (nativeAd != ad) {
                    return
                }

                if (nativeAd.isAdInvalidated) {
                    return
                }
                // Clears any earlier view registration before new views are registered at the end
                // of this callback.
                nativeAd.unregisterView()

                val inflater = LayoutInflater.from(mContext)
                // Inflated with the container as parent but not attached, so it gets the
                // container's layout params; the next line adds it.
                val adView = inflater.inflate(R.layout.native_ad_layout, native_ad_container, false)
                native_ad_container.addView(adView)

                // This lookup runs on the whole activity and finds the AdChoices container only
                // because the ad layout was added on the line before. Index 0 puts the AdChoices
                // view first.
                findViewById<LinearLayout>(R.id.ad_choices_container)
                    .addView(AdChoicesView(mContext, nativeAd, true), 0)

                // Create native UI using the ad metadata.
                val nativeAdIcon = adView.findViewById<AdIconView>(R.id.native_ad_icon)
                val nativeAdTitle = adView.findViewById<TextView>(R.id.native_ad_title)
                val nativeAdMedia = adView.findViewById<MediaView>(R.id.native_ad_media)
                val nativeAdSocialContext = adView.findViewById<TextView>(R.id.native_ad_social_context)
                val nativeAdBody = adView.findViewById<TextView>(R.id.native_ad_body)
                val sponsoredLabel = adView.findViewById<TextView>(R.id.native_ad_sponsored_label)
                val nativeAdCallToAction = adView.findViewById<Button>(R.id.native_ad_call_to_action)

                // Setting the Text.
                nativeAdTitle.text = nativeAd.advertiserName
                nativeAdBody.text = nativeAd.adBodyText
                nativeAdSocialContext.text = nativeAd.adSocialContext
                // INVISIBLE keeps the button's space in the layout when the ad has no call to
                // action.
                nativeAdCallToAction.visibility = if (nativeAd.hasCallToAction()) View.VISIBLE else View.INVISIBLE
                nativeAdCallToAction.text = nativeAd.adCallToAction
                sponsoredLabel.text = nativeAd.sponsoredTranslation

                // Create a list of clickable views
                val clickableViews = listOf<View>(nativeAdTitle, nativeAdCallToAction)

                // Register the Title and CTA button to listen for clicks.
                nativeAd.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, clickableViews)
            }

            override fun onMediaDownloaded(ad: Ad?) {
            }

            override fun onAdClicked(ad: Ad?) {
            }

            override fun onLoggingImpression(ad: Ad?) {
            }

        })
        // ALL asks the SDK to cache the ad's media along with the ad before onAdLoaded.
        nativeAd.loadAd(NativeAdBase.MediaCacheFlag.ALL)
    }

    private fun openGallery() {
        // Lets the user pick from the shared image store. The chosen item's Uri comes back in
        // data.data under GALLERY_INTENT_CODE.
        startActivityForResult(
                Intent.createChooser(
                        Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                        "Select image"
                ),
                GALLERY_INTENT_CODE
        )
    }

    private fun openCamera() {
        val storageDir: File = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        // Creates an empty, uniquely named photo*.jpg in the app's own external pictures directory
        // for the camera app to write into.
        val image = File.createTempFile("photo", ".jpg", storageDir)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        // when trying to return file:// URI type then its not allowing to pass it in intent
        // so we are returning content:// URI type..
        {
            // The authority is the package name plus ".provider" and must match a FileProvider
            // declared for this app, or getUriForFile throws.
            this.fileUri = FileProvider.getUriForFile(
                    mContext,
                    "${mContext.applicationContext.packageName}.provider",
                    image
            )
        } else {
            this.fileUri = Uri.fromFile(image)
        }

        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

        //Adding output file name statically change it if you like
        intent.putExtra(MediaStore.EXTRA_OUTPUT, this.fileUri)
        // Because EXTRA_OUTPUT is set, the picture is written to fileUri and onActivityResult
        // reads it from there, not from the returned intent.
        startActivityForResult(intent, CAMERA_INTENT_CODE)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The guard is needed because reading an unset lateinit throws. fileUri stays unset until
        // the camera is opened once.
        if (::fileUri.isInitialized) outState.putParcelable("fileUri", fileUri)
    }

    @RequiresApi(Build.VERSION_CODES.M)
    private fun requestPermissionsForCameraAndExtStorage() {
        // The array order fixes the result indices: grantResults[0] is for CAMERA and
        // grantResults[1] for WRITE_EXTERNAL_STORAGE. 1234 is the code onRequestPermissionsResult
        // matches.
        requestPermissions(
                arrayOf(
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                ), 1234
        )
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // An interrupted request delivers empty arrays and is ignored.
        if (requestCode == 1234 && grantResults.size == 2) {
            // Both grants resume the tapped action. If both are denied, only the camera branch
            // runs, because it is checked first.
            if ((grantResults[0] == PackageManager.PERMISSION_GRANTED) && (grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                if (buttonFlag == 1) {
                    //condition for camera.
                    openCamera()
                } else {
                    //condition for gallery
                    openGallery()
                }
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                //this if handles the explanation of camera permission...
                if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {

                    //when just denied permission shows a explanation that we need this permission to do this..
                    //this happens when user just denies the permission..

                    val message = resources.getString(R.string.camera_permission_explain_msg)

                    // Shows the explanation; the dialog's callback asks again for both
                    // permissions, and that answer arrives back here.
                    Utils.showPermissionExplanationDialog(mContext, message, DialogInterface.OnClickListener { dialog, which ->
                        requestPermissionsForCameraAndExtStorage()
                    })
                } else {
                    // Reached when the system will not show a rationale, such as after the user
                    // chose not to be asked again, so only a toast is shown.
                    Toast.makeText(mContext, "You have not granted camera permission!", Toast.LENGTH_LONG).show()
                }
            } else if (grantResults[1] == PackageManager.PERMISSION_DENIED) {
                if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                    //when just denied permission shows a explanation that we need this permission to do this..
                    val message = resources.getString(R.string.write_external_storage_explain_msg)

                    Utils.showPermissionExplanationDialog(mContext, message, DialogInterface.OnClickListener { dialog, which ->
                        requestPermissionsForCameraAndExtStorage()
                    })
                } else {
                    Toast.makeText(mContext, "You have not granted write external storage permission!", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    fun openEditor(imageUri: Uri) {
        // Hands the image to the editor activity, whose result returns under
        // PHOTO_EDITOR_INTENT_CODE.
        val intent = Intent(mContext, IxmeNiaActivity::class.java)


        //Add this flag the intent will have permission for content resolvers else if you are using Uri which is not created by content resolver you will get Uri Permission errors
        intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        intent.data = imageUri

        //Optional paramater you have to generate yourself
        intent.putExtra("ds_photo_editor_api_key", "YOUR_DS_PHOTO_EDITOR_API_KEY")


        //Any sub directory your would like to create to store your editted photos
        intent.putExtra("ds_photo_editor_output_directory", "Photo Editor 2k18")

        startActivityForResult(intent, PHOTO_EDITOR_INTENT_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == CAMERA_INTENT_CODE)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                {
                    val path = Utils.getFilePathFromURI(mContext,fileUri)
                    fileUri = Uri.fromFile(File(path!!))
                }
                // If the camera is cancelled, nothing is opened.
                openEditor(fileUri)
            }
        }
        else if (requestCode == GALLERY_INTENT_CODE)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                //Handle the image
                val selectedImage = data!!.data
                // For a picked image the Uri comes from the returned intent, not from fileUri.
                openEditor(selectedImage)
            }
        }
        else if (requestCode == PHOTO_EDITOR_INTENT_CODE)
        {
            if (resultCode == Activity.RESULT_OK)
            {
               // For example, if the edit succeeds and the ad is loaded, the intent is stored, the
               // ad is shown, and ResultActivity starts from onAdClosed. If the ad is not loaded,
               // ResultActivity starts right away with data.data.toString().
               if (interstitialAd.isLoaded)
               {
                   resultImageIntent = data!!
                   interstitialAd.show()
               }
                else
               {
                   val resultIntent = Intent(mContext,ResultActivity::class.java)
                   resultIntent.putExtra("uri",data!!.data.toString())
                   startActivity(resultIntent)
               }
            }
        }
    }
}
