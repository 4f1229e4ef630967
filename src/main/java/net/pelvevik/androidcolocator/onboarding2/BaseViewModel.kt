/*
 * Keeps a screen's state for a view model: dispatch hands an action to the subclass's reduce and
 * assigns the result to state. The property delegate then republishes every assignment through
 * liveState.
 */
package net.pelvevik.androidcolocator.onboarding2

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

abstract class BaseViewModel<ViewState : BaseViewState, ViewAction : net.pelvevik.androidcolocator.onboarding2.ViewAction>(
  initialState: ViewState
) : ViewModel() {

  //region Properties
  private val mutableState = MutableLiveData<ViewState>()

  /**
   * Stays empty until the first dispatch, because the initial state lives only in the delegate and
   * is never posted.
   */
  val liveState: LiveData<ViewState> = mutableState

  private val stateDelegate = StateObserver(initialState)
  protected var state: ViewState by stateDelegate
  //endregion

  //region Public
  fun dispatch(viewAction: ViewAction) {
    state = reduce(viewAction)
  }
  //endregion

  //region Abstract
  protected abstract fun reduce(viewAction: ViewAction): ViewState
  //endregion

  //region State Observer
  private inner class StateObserver(initialValue: ViewState) : ObservableProperty<ViewState>(initialValue) {

    /**
     * postValue can be called from background threads. Posts made before the main thread runs
     * collapse into the latest value.
     */
    override fun afterChange(property: KProperty<*>, oldValue: ViewState, newValue: ViewState) { mutableState.postValue(newValue) }

  }
  //endregion
}
