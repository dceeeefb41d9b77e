/*
 * Lists customers with their name and balance in a RecyclerView and hands the model of a tapped
 * row to the listener.
 */
package com.obrirel.pocketpro.recyclerview_adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obrirel.pocketpro.R
import com.obrirel.pocketpro.models.UserListModel

class UserListAdapter(
    private val context: Context,
    private val list: List<UserListModel>,
    private val listener: ListAdapterListener
) : RecyclerView.Adapter<UserListAdapter.ViewHolder>() {

    interface ListAdapterListener {
        fun onClickAtOKButton(user: UserListModel?)
    }

    /**
     * Finds both text views once for each inflated row rather than on every bind.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvRowName: TextView = view.findViewById(R.id.tvRowName)
        val tvRowBalance: TextView = view.findViewById(R.id.tvRowBalance)
    }

    /**
     * Inflated with the parent for its layout params but not attached to it, since RecyclerView
     * attaches rows itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_user_list, parent, false))

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val model = list[position]
        holder.tvRowName.text = model.cus_name
        holder.tvRowBalance.text = model.clbal
        // The click listener is replaced on every bind, so a recycled row reports the model it now
        // shows.
        holder.itemView.setOnClickListener { listener.onClickAtOKButton(model) }
    }
}
