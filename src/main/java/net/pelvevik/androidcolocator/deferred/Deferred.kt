/*
 * Holds a named value that starts idle and is later resolved, with at most one listener attached.
 * resolve stores the value and tells the current listener at once. A listener attached later has
 * the current state replayed to it by setListener, so a result is not lost whichever call comes
 * first.
 */
package net.pelvevik.androidcolocator.deferred

internal abstract class Deferred(private val name: String?) {

    interface Listener {
        fun onResolved(name: String?, identity: String?)
        fun onError(name: String?, error: Throwable?)
        fun onReset(name: String?)
    }

    private sealed class State {
        object Idle: State()
        /**
         * Two Resolved states are equal when their values are equal, including when both are null.
         */
        class Resolved(private val value: String?): State() {
            internal fun getValue() = value

            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is Resolved) return false

                if (value != other.value) return false

                return true
            }

            override fun hashCode(): Int = value?.hashCode() ?: 0

            override fun toString(): String {
                return "Set(identity=$value)"
            }
        }
        object Unset: State()
    }

    private var state: State = State.Idle
    private var listener: Listener? = null
    private var error: Throwable? = null

    /**
     * Null both when not resolved and when resolved with null; use isResolved to tell these apart.
     */
    val resolvedValue: String?
        get() = (state as? State.Resolved)?.getValue()
    fun getName() = name
    fun isResolved() = state is State.Resolved

    // A newly attached listener is told about any pending error and the current state.
    fun setListener(listener: Listener?) {
        this.listener = listener
        listener?.let {
            // The pending error is delivered once and then cleared, so a listener attached after
            // this one does not receive it again.
            error?.apply {
                it.onError(name, this)
                error = null
            }

            when (val state = this.state) {
                is State.Resolved -> it.onResolved(name, state.getValue())
                State.Unset -> it.onReset(name)
                else -> Unit
            }
        }
    }

    internal fun resolve(value: String?) {
        state = State.Resolved(value)
        listener?.onResolved(name, value)
    }

}
