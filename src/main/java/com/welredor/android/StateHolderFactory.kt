/*
 * Creates a new, separate StateHolder on every call; no instance is shared.
 */
package com.welredor.android

import com.welredor.android.common.StateHolder
import net.pelvevik.androidcolocator.functions.Function0

object StateHolderFactory : Function0<StateHolder> {
    override fun invoke(): StateHolder = StateHolder()
}
