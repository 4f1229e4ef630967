package net.pelvevik.androidcolocator.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.allevan.android.summerfest.BR
import com.allevan.android.summerfest.R
import net.pelvevik.androidcolocator.listeners.ItemSelectionListener
import net.pelvevik.androidcolocator.model.Schedule

/** The artists of an event, each opening its artist screen. */
class SpeakerAdapter(private val listener: ItemSelectionListener? = null, items: List<Schedule>? = null) : BaseItemAdapter<Schedule>(items) {

    private var rows: List<Schedule> = items ?: emptyList()

    override fun setItems(items: List<Schedule>?) {
        rows = items ?: emptyList()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingViewHolder {
        val binding = DataBindingUtil.inflate<ViewDataBinding>(LayoutInflater.from(parent.context), R.layout.details_event_speakers_item, parent, false)
        return BindingViewHolder(binding)
    }

    override fun onBindViewHolder(holder: BindingViewHolder, position: Int) {
        val binding = holder.getBinding()
        binding.setVariable(BR.schedule, rows[position])
        binding.setVariable(BR.handler, listener)
        binding.executePendingBindings()
    }

    override fun getItemCount(): Int = rows.size
}
