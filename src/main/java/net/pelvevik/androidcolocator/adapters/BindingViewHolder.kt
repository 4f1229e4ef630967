package net.pelvevik.androidcolocator.adapters

import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView

/** A row holding the data binding of its layout. */
open class BindingViewHolder(private val binding: ViewDataBinding) : RecyclerView.ViewHolder(binding.root) {
    fun getBinding(): ViewDataBinding = binding
}
