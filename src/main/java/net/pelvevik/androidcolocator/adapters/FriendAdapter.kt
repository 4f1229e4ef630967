package net.pelvevik.androidcolocator.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.allevan.android.summerfest.BR
import com.allevan.android.summerfest.R
import net.pelvevik.androidcolocator.model.Friend

/** The friends who favourited the object, one picture each. */
class FriendAdapter(items: List<Friend>? = null) : BaseItemAdapter<Friend>(items) {

    private var rows: List<Friend> = items ?: emptyList()

    override fun setItems(items: List<Friend>?) {
        rows = items ?: emptyList()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingViewHolder {
        val binding = DataBindingUtil.inflate<ViewDataBinding>(LayoutInflater.from(parent.context), R.layout.detail_friend_item, parent, false)
        return BindingViewHolder(binding)
    }

    override fun onBindViewHolder(holder: BindingViewHolder, position: Int) {
        val binding = holder.getBinding()
        binding.setVariable(BR.item, rows[position])
        binding.executePendingBindings()
    }

    override fun getItemCount(): Int = rows.size
}
