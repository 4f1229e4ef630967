package com.allevan.android.goevent.goframework.evidon

import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.allevan.android.goevent.goframework.manager.ConfigManager

/**
 * One check box per vendor, checked for the accepted ones. Essential vendors stay checked and
 * cannot be unchecked.
 */
class VendorAdapter(
  val manager: ConfigManager,
  private val vendors: List<Vendor>,
  acceptedVendors: List<Vendor>
) : RecyclerView.Adapter<VendorAdapter.VendorViewHolder>() {

  private val selected = LinkedHashSet<Vendor>(acceptedVendors + vendors.filter { it.isEssential })

  class VendorViewHolder(val checkBox: CheckBox) : RecyclerView.ViewHolder(checkBox)

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VendorViewHolder {
    val checkBox = CheckBox(parent.context)
    checkBox.layoutParams = RecyclerView.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT,
      ViewGroup.LayoutParams.WRAP_CONTENT
    )
    return VendorViewHolder(checkBox)
  }

  override fun onBindViewHolder(holder: VendorViewHolder, position: Int) {
    val vendor = vendors[position]
    with(holder.checkBox) {
      // Cleared first, so setting the state of a recycled row does not reach the last listener.
      setOnCheckedChangeListener(null)
      text = vendor.title
      isChecked = selected.contains(vendor)
      isEnabled = !vendor.isEssential
      setOnCheckedChangeListener { _, checked ->
        if (checked) selected.add(vendor) else selected.remove(vendor)
      }
    }
  }

  override fun getItemCount(): Int = vendors.size

  /**
   * Checked vendors in list order.
   */
  fun getSelectedVendors(): List<Vendor> = vendors.filter { selected.contains(it) }
}
