/*
 * Binds a fixed list of NotificationItem to RecyclerView rows: each row is inflated from
 * item_notification, its image and title views are looked up once in ViewHolder, and both are
 * refilled on every bind.
 */
package com.gallabex.muban.page3

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gallabex.zitie.R

/**
 * 字帖库网格的适配器：每项显示图片和标题
 */
class NotificationAdapter(private val items: List<NotificationItem>, private val context: Context) :
    RecyclerView.Adapter<NotificationAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.item_image)
        val title: TextView = view.findViewById(R.id.item_title)
    }

    /**
     * attachToRoot is false because RecyclerView adds the row itself; the parent is passed only
     * for its layout params.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_notification, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.image.setImageResource(items[position].imageRes)
        holder.title.text = items[position].title
    }

    override fun getItemCount(): Int = items.size
}
