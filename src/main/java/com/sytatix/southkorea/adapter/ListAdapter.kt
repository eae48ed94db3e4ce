/*
 * Shows channels as centred text cards and passes a tapped card's name, stream and stream type to
 * the callback. Every card uses the one set of layout params given at construction.
 */
package com.sytatix.southkorea.adapter

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sytatix.southkorea.data.Channel

class ListAdapter(
    private val context: Context,
    private var channels: List<Channel>,
    private val cardParams: ViewGroup.LayoutParams,
    private val onItemClick: (String, String, String) -> Unit
) : RecyclerView.Adapter<ListAdapter.CardHolder>() {

    class CardHolder(val card: TextView) : RecyclerView.ViewHolder(card)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        CardHolder(TextView(context).apply {
            layoutParams = cardParams
            gravity = Gravity.CENTER
        })

    override fun onBindViewHolder(holder: CardHolder, position: Int) {
        val channel = channels[position]
        holder.card.text = channel.name
        // The listener is set again on every bind because a recycled holder shows another channel.
        // The closure captures this row's channel.
        holder.card.setOnClickListener {
            onItemClick(channel.name, channel.stream, channel.streamType)
        }
    }

    override fun getItemCount() = channels.size

    fun updateList(list: List<Channel>) {
        // The whole list is swapped, so every row is redrawn rather than diffed.
        channels = list
        notifyDataSetChanged()
    }
}
