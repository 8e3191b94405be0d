/*
 * Binds each file URI string to a grid cell. The holder loads the image with Glide from the URI's
 * decoded path, showing a placeholder until it loads. A click passes the same string to
 * ResultActivity in the "uri" extra.
 */
package com.misavio.photoeditor2k18

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

/**
 * This Adapter is used to show all the edited photos
 */
class MyPhotosAdapter(val context: Context, val imagesUriList: ArrayList<String>)
    : RecyclerView.Adapter<MyPhotosAdapter.ViewHolder>() {
    /**
     * Each bind replaces the cell's click listener, so a recycled view opens the entry for the
     * position it was last bound to.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindViews(position)
        holder.itemView.setOnClickListener {
            val imageUri = imagesUriList[position]
            val intent = Intent(context, ResultActivity::class.java)
            intent.putExtra("uri", imageUri)
            context.startActivity(intent)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(
                R.layout.my_photos_single_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return imagesUriList.size
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindViews(position: Int) {

            val imageView = itemView.findViewById<ImageView>(R.id.imageView)

            val requestOptions = RequestOptions()
                    .placeholder(context.resources.getDrawable(R.drawable.ic_image_placeholder))

            Glide.with(context as Activity).load(Uri.parse(imagesUriList[position]).path)
                    .apply(requestOptions).into(imageView)
        }

    }
}
