/*
 * Lists the jpg, jpeg and png files in a fixed folder on external storage as file URI strings and
 * shows them in a two-column vertical grid through MyPhotosAdapter. Tapping a cell opens
 * ResultActivity, and the back image closes the screen.
 */
package com.misavio.photoeditor2k18

import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.Toast
import java.io.File

class MyPhotosActivity : AppCompatActivity() {

    /**
     * Filled once in onCreate before the adapter is built, and the adapter keeps a reference to
     * this same list.
     */
    var imgUrisList = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_photos)

        val path: String = Environment.getExternalStorageDirectory().absolutePath +"/"+ "Photo Editor 2k18"
        val fileList: Array<out File>? = File(path).listFiles()

        // A null result means the folder is missing or cannot be read. The toast covers that case
        // and an empty folder, but not a folder that holds only non-image files.
        if (fileList != null && fileList.isNotEmpty()) {
            for (f in fileList) {
                // The match is case-sensitive, so a file named a.JPG is skipped.
                if (f.extension.equals("jpg") || f.extension.equals("jpeg") || f.extension.equals("png")) {
                    imgUrisList.add(Uri.fromFile(f).toString())
                }
            }
        } else {
            Toast.makeText(this, "No edited images found!", Toast.LENGTH_SHORT).show()
        }

        val layoutManager = GridLayoutManager(this, 2)
        layoutManager.orientation = RecyclerView.VERTICAL

        val recyclerView = findViewById<RecyclerView>(R.id.rvMyPhotos)
        recyclerView.layoutManager = layoutManager
        val adapter = MyPhotosAdapter(this, imgUrisList)
        recyclerView.adapter = adapter

        findViewById<ImageView>(R.id.imgBack).setOnClickListener {
            finish()
        }


    }
}
