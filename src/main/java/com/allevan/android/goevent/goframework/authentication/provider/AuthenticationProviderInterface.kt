package com.allevan.android.goevent.goframework.authentication.provider

/**
 * A sign-in service of the account; views showing the account follow its connection.
 */
interface AuthenticationProviderInterface {

    interface OnLogin {
        fun onServiceConnected()
        fun onServiceDisconnected()
    }
}
