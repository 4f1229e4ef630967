package net.pelvevik.androidcolocator.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.allevan.android.summerfest.BR
import com.allevan.android.summerfest.R
import com.allevan.android.goevent.goframework.manager.TagManager

/** The tags of a detail screen, one coloured chip each. */
class TagAdapter(items: List<TagManager.Tag>? = null) : BaseItemAdapter<TagManager.Tag>(items) {

    private var rows: List<TagManager.Tag> = items ?: emptyList()

    override fun setItems(items: List<TagManager.Tag>?) {
        rows = items ?: emptyList()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingViewHolder {
        val binding = DataBindingUtil.inflate<ViewDataBinding>(LayoutInflater.from(parent.context), R.layout.details_tag_item, parent, false)
        return BindingViewHolder(binding)
    }

    override fun onBindViewHolder(holder: BindingViewHolder, position: Int) {
        val binding = holder.getBinding()
        binding.setVariable(BR.item, rows[position])
        binding.executePendingBindings()
    }

    override fun getItemCount(): Int = rows.size
}
