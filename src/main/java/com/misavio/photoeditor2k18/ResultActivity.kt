/*
 * Shows the image whose URI string arrives in the "uri" extra and offers share buttons that each
 * send it with ACTION_SEND, either to a fixed app package or, for the last button, through a
 * chooser. Every share handler reads and may rewrite the shared fileUri field. It starts as the
 * parsed extra and becomes a FileProvider content URI on Android N and later once any handler
 * converts it. The back image finishes the activity.
 */
package com.misavio.photoeditor2k18

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.content.FileProvider
import android.support.v7.app.AppCompatActivity
import android.widget.ImageView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import java.io.File

/**
 * Shows the resulting edited image
 * and lets you share it from there
 */
class ResultActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before any listener is set, so the click handlers never read it
     * uninitialized.
     */
    private lateinit var fileUri: Uri
    private lateinit var mContext: Context

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_result)
        mContext = this
        fileUri = Uri.parse(intent.getStringExtra("uri"))
        val requestOptions = RequestOptions()
                .placeholder(mContext.resources.getDrawable(R.drawable.ic_image_placeholder))
        Glide.with(this)
                .load(fileUri)
                .apply(requestOptions)
                .into(findViewById<ImageView>(R.id.ivEditedImage))

        findViewById<ImageView>(R.id.imgWhatsapp).setOnClickListener {
            val shareIntent = Intent()
            shareIntent.action = Intent.ACTION_SEND
            shareIntent.setPackage("com.whatsapp")
            // only a file URI can be converted to a content URI
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && fileUri.scheme == "file") {
                // The authority packageName + ".provider" must match a FileProvider declared for
                // the app, and the file must lie under one of its configured paths, or
                // getUriForFile throws IllegalArgumentException.
                fileUri = FileProvider.getUriForFile(
                        mContext, mContext.packageName + ".provider", File(
                        fileUri.path
                )
                )
            }
            shareIntent.putExtra(Intent.EXTRA_TEXT, resources.getString(R.string.share_photo_msg))
            shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri)
            shareIntent.type = "image/*"
            // Lets the receiving app read the content URI produced by FileProvider, which it could
            // not open otherwise.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // setPackage limits delivery to one package, so if that package is absent,
            // startActivity throws ActivityNotFoundException and the toast is shown instead.
            try {
                startActivity(shareIntent)
            } catch (ex: ActivityNotFoundException) {
                Toast.makeText(mContext, "Whatsapp have not been installed.", Toast.LENGTH_SHORT).show()
            }

        }

        // back button
        findViewById<ImageView>(R.id.imgBack).setOnClickListener {
            finish()
        }

        // facebook
        findViewById<ImageView>(R.id.imgFacebook).setOnClickListener {
            val facebookIntent = Intent(Intent.ACTION_SEND)
            // This button sends the app's store link as the text that goes with the image.
            facebookIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    "https://play.google.com/store/apps/details?id="+"com.misavio.photoeditor2k18"
            )
            // only a file URI can be converted to a content URI
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && fileUri.scheme == "file") {
                // Same conversion as the other share buttons; whichever runs first converts fileUri
                // for all.
                fileUri = FileProvider.getUriForFile(
                        mContext, mContext.packageName + ".provider", File(
                        fileUri.path
                )
                )
            }
            facebookIntent.putExtra(Intent.EXTRA_STREAM,fileUri)
            facebookIntent.type = "image/*"
            facebookIntent.setPackage("com.facebook.katana")
            // Catches any Exception, not only ActivityNotFoundException, so any failure to start
            // shows the not-installed toast.
            try {
                startActivity(facebookIntent)
            } catch (ex: Exception) {
                Toast.makeText(mContext, "Facebook App is not installed!", Toast.LENGTH_SHORT).show()
            }
        }


        //instagram
        fun createInstagramIntent(type: String, uri: Uri) {
            // Create the new Intent using the 'Send' action.
            val share = Intent(Intent.ACTION_SEND)
            // Set the MIME type
            share.type = type
            // Add the URI to the Intent.
            share.putExtra(Intent.EXTRA_STREAM, uri)
            // Restrict the Intent to the Instagram app.
            share.setPackage("com.instagram.android")
            try {
                startActivity(share)
            } catch (ex: Exception) {
                Toast.makeText(mContext, "Instagram app is not installed!", Toast.LENGTH_SHORT).show()
            }


        }
        findViewById<ImageView>(R.id.imgInstagram).setOnClickListener {
            // only a file URI can be converted to a content URI
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && fileUri.scheme == "file") {
                fileUri = FileProvider.getUriForFile(mContext, mContext.packageName + ".provider", File(fileUri.path))
            }
            // fileUri is converted before this call, so on N and later the function receives the
            // content URI.
            createInstagramIntent("image/*", fileUri)
        }


        //other apps
        findViewById<ImageView>(R.id.imgOther).setOnClickListener {
            // only a file URI can be converted to a content URI
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && fileUri.scheme == "file") {
                fileUri = FileProvider.getUriForFile(mContext, mContext.packageName + ".provider", File(fileUri.path))
            }
            val shareIntent = Intent()
            shareIntent.action = Intent.ACTION_SEND
            shareIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    resources.getString(R.string.share_photo_msg)
            )
            shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri)
            shareIntent.type = "image/jpeg"
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // No package is fixed here and the chooser handles the case where no app matches, so
            // this path has no not-installed case to catch.
            startActivity(Intent.createChooser(shareIntent, "Share with..."))
        }

    }
}
