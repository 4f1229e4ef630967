package net.pelvevik.androidcolocator.weezevent

/**
 * Told about the cashless account: an error code of [Weezevent.ErrorCode], or the balance, in
 * currency units.
 */
interface WeezeventListener {
    fun onError(errorCode: Int)

    fun onBalanceReceived(balance: Float)
}
