package com.allevan.android.goevent.modules.ordering.model

import android.os.Parcel
import android.os.Parcelable
import java.util.Locale

/**
 * An amount of money in the festival's currency (dollars).
 */
class Money(val amount: Double) : Parcelable {

    operator fun plus(other: Money) = Money(amount + other.amount)

    operator fun times(quantity: Int) = Money(amount * quantity)

    fun format(): String = String.format(Locale.US, "$%.2f", amount)

    override fun toString() = format()

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(amount)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Money> {
            override fun createFromParcel(parcel: Parcel) = Money(parcel.readDouble())
            override fun newArray(size: Int) = arrayOfNulls<Money>(size)
        }
    }
}

/**
 * The given fraction of this amount, e.g. 0.15 of 20.0 gives 3.00.
 */
fun Double.applyPercent(fraction: Float) = Money(this * fraction)

/**
 * The sum of the amounts, or null for an empty list.
 */
fun List<Money>.sum(): Money? = if (isEmpty()) null else reduce { total, money -> total + money }
