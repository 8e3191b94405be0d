/*
 * Stateless helpers for permission checks and prompts, a fixed ad id, and turning a content Uri
 * into a local file path.
 */
package com.misavio.photoeditor2k18.Utility

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.net.Uri
import android.support.v4.content.ContextCompat
import java.io.File

object Utils {

    fun getInterstitialAdId() = "ca-app-pub-3940256099942544/1033173712"

    /**
     * True only when both the camera and storage-write permissions are granted.
     */
    fun isPermissionsAllowed(context: Context) =
        arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE).all {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }

    /**
     * Only OK calls back; Cancel has no listener and just closes the dialog.
     */
    fun showPermissionExplanationDialog(context: Context, message: String, okListener: DialogInterface.OnClickListener) {
        AlertDialog.Builder(context)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, okListener)
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    /** Copies the Uri's content into a file of the cache folder and returns its path. */
    fun getFilePathFromURI(context: Context, uri: Uri): String? = try {
        // The cache file is named after the Uri's last path segment, so a later Uri with the same
        // segment overwrites it.
        val file = File(context.cacheDir, uri.lastPathSegment)
        context.contentResolver.openInputStream(uri).use { input -> file.outputStream().use { input.copyTo(it) } }
        file.path
    } catch (e: Exception) {
        // Any failure while naming, opening or copying gives null instead of a path.
        null
    }
}
