package net.pelvevik.androidcolocator.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.allevan.android.summerfest.BR
import com.allevan.android.summerfest.R
import net.pelvevik.androidcolocator.listeners.LinkClickListener
import net.pelvevik.androidcolocator.listeners.LinkListener
import net.pelvevik.androidcolocator.model.Link

/**
 * The link rows of a detail screen (web sites, listen links). A LinkListener gets the link's own
 * intent (a player, a streaming app) when it has one.
 */
class LinkItemAdapter(private val listener: LinkClickListener? = null, items: List<Link>? = null) : BaseItemAdapter<Link>(items) {

    private val handler = (listener as? LinkListener)?.let {
        object : LinkClickListener {
            override fun onLinkClicked(context: Context, link: Link) {
                link.intent?.let { intent -> it.onIntentCreated(intent) } ?: it.onLinkClicked(context, link)
            }
        }
    } ?: listener

    private var rows: List<Link> = items ?: emptyList()

    override fun setItems(items: List<Link>?) {
        rows = items ?: emptyList()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingViewHolder {
        val binding = DataBindingUtil.inflate<ViewDataBinding>(LayoutInflater.from(parent.context), R.layout.details_link_item, parent, false)
        return BindingViewHolder(binding)
    }

    override fun onBindViewHolder(holder: BindingViewHolder, position: Int) {
        val binding = holder.getBinding()
        binding.setVariable(BR.link, rows[position])
        binding.setVariable(BR.handler, handler)
        binding.executePendingBindings()
    }

    override fun getItemCount(): Int = rows.size
}
