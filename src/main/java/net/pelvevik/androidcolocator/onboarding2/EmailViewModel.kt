/*
 * Drives an email step that checks membership, creates accounts and sends magic links. Each public
 * request method dispatches StartLoading, then calls the magic link service on the IO dispatcher
 * and dispatches an action for the outcome. reduce folds each action into a copy of ViewState,
 * which observers read through liveState. Actions dispatched from background coroutines reach
 * observers through the base class's posting delegate.
 */
package net.pelvevik.androidcolocator.onboarding2

import androidx.lifecycle.viewModelScope
import com.allevan.android.goevent.goframework.authentication.provider.magiclink.MagicLinkProvider
import com.allevan.android.goevent.goframework.authentication.provider.magiclink.MagicLinkService
import com.allevan.android.goevent.goframework.showclix.api.endpoint.ShowClixMagicLinkEndpoint
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class EmailViewModel(private val magicLinkProvider: MagicLinkProvider) :
  BaseViewModel<EmailViewModel.ViewState, EmailViewModel.EmailViewAction>(EmailViewModel.ViewState()) {
    //region Public
  fun checkForAccount(email: String,isReset: Boolean)
  {
    dispatch(EmailViewAction.StartLoading)
    viewModelScope.launch(Dispatchers.IO)
    {
      // checkMemberStatus gives a nullable Boolean. True sends a member to verification. False
      // leads to account creation, or, when resetting, only records the email. Null becomes the
      // error state.
      when (magicLinkProvider.service.checkMemberStatus(email))
      {
        true -> dispatch(EmailViewAction.ShowScreen(email, ViewState.Screen.VerifyEmail))
        false -> if(isReset)
        {
          // The screen is left unchanged; only the email is stored and loading cleared.
          dispatch(EmailViewAction.EmailEntered(email))
        }
        else
        {
          dispatch(EmailViewAction.ShowCreateAccount(email, ViewState.Screen.CreateAccount))
        }
        null -> dispatch(EmailViewAction.ShowError)
      }
    }
  }

  fun createAccount(email: String)
  {
    dispatch(EmailViewAction.StartLoading)
    viewModelScope.launch(Dispatchers.IO)
    {
      // A null result becomes ShowError. Otherwise the account info is stored and the screen is
      // not changed.
      magicLinkProvider.service.checkEmailAndCreate(email)?.let { dispatch(EmailViewAction.AccountFound(it)) } ?: dispatch(EmailViewAction.ShowError)
    }
  }

  fun returnToEmail()
  {
    dispatch(EmailViewAction.ShowEmail)
  }

  fun showVerifyScreen()
  {
    dispatch(EmailViewAction.ShowVerifyEmail)
  }

  //endregion

  //region Private
  override fun reduce(viewAction: EmailViewAction) = when(viewAction)
  {
    is EmailViewAction.ShowScreen -> state.copy(isLoading = false, isError = false, email = viewAction.email, isReset = false,screen = viewAction.screen)
    is EmailViewAction.ShowCreateAccount -> state.copy(isLoading = false, isError = false, email = viewAction.email, isReset = false, screen = viewAction.screen)
    is EmailViewAction.EmailEntered -> state.copy(isLoading = false, isError = false, email = viewAction.email, isReset = false)
    // Keeps email, screen and showclixData, so the user stays where the error happened.
    EmailViewAction.ShowError -> state.copy(isLoading = false, isError = true, isReset = false)
    // Clears any previous error while a request runs.
    EmailViewAction.StartLoading -> state.copy(isLoading = true, isError = false, isReset = false)
    is EmailViewAction.AccountFound -> state.copy(isLoading = false, isError = false, showclixData = viewAction.showclixData, isReset = false)
    EmailViewAction.ShowCheckEmail -> state.copy(isLoading = false, isError = false, isReset = false, screen = ViewState.Screen.CheckEmail)
    EmailViewAction.ShowEmail -> state.copy(isLoading = false, isError = false, isReset = false, screen = ViewState.Screen.Email)
    EmailViewAction.ShowVerifyEmail -> state.copy(isLoading = false, isError = false, isReset = false, screen = ViewState.Screen.VerifyEmail)
  }
  //endregion

  //region Public
  fun sendMagicLink(email: String, origin: ShowClixMagicLinkEndpoint.MagicLinkOrigin) {
    dispatch(EmailViewAction.StartLoading)
    viewModelScope.launch(Dispatchers.IO)
    {
      // The check-email screen follows only a sent link; a refused or failed send is an error.
      if (magicLinkProvider.service.sendMagicLink(email, origin))
      {
        dispatch(EmailViewAction.ShowCheckEmail)
      }
      else
      {
        dispatch(EmailViewAction.ShowError)
      }
    }  }
  //endregion

  //region Nested Classes
  sealed class EmailViewAction : ViewAction
  {
    // ShowScreen and ShowCreateAccount reduce identically; both carry the email and the target
    // screen.
    class ShowScreen(val email: String,val screen: ViewState.Screen): EmailViewAction()
    class EmailEntered(val email: String): EmailViewAction()
    class ShowCreateAccount(val email: String,val screen: ViewState.Screen): EmailViewAction()
    // Object actions carry no data, so reduce matches them by identity rather than with is.
    object StartLoading: EmailViewAction()
    object ShowError: EmailViewAction()
    class AccountFound(val showclixData: MagicLinkService.AccountInfo): EmailViewAction()
    object ShowCheckEmail: EmailViewAction()
    object ShowEmail: EmailViewAction()
    object ShowVerifyEmail: EmailViewAction()
  }

  /**
   * Defaults start with isLoading true on the Email screen. This instance is also the base class's
   * initial state, which is not posted to liveState.
   */
  data class ViewState(
    val isLoading: Boolean = true,
    val isError: Boolean = false,
    val email: String = "",
    val showclixData: MagicLinkService.AccountInfo? = null,
    val isReset: Boolean = false,
    val screen: Screen = Screen.Email
  )
    : BaseViewState
  {
    enum class Screen
    {
      Email,
      CheckEmail,
      CreateAccount,
      VerifyEmail
    }
  }
  //endregion
}
