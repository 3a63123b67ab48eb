package net.brisavik.android.auth.presentation.model

/**
 * What the login WebView asks the screen to do: open a URL in the browser, or open member
 * registration.
 */
sealed class LoginViewCommand {
    class OpenBrowser(val url: String) : LoginViewCommand()
    class Register : LoginViewCommand()
}
