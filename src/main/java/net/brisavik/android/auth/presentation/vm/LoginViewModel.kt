/*
 * Runs the login flow for a screen. It exchanges an authorization code and verifier for an access
 * token, fetches member info and turns intercepted web view URLs into view commands, with each
 * result or error posted to LiveData that the view observes. Requests run as coroutines on the
 * main dispatcher under one job, and onCleared cancels that job. authContext must be set before
 * initAnalyticsCallback or getLoginStartUrl is called. The analytics callbacks do nothing until
 * initAnalyticsCallback has run.
 */
package net.brisavik.android.auth.presentation.vm

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.content.Context

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import net.brisavik.android.auth.AnalyticsCallback
import net.brisavik.android.auth.JalanAuth
import net.brisavik.android.auth.JalanAuthContext
import net.brisavik.android.auth.domain.repository.AccessTokenRepository
import net.brisavik.android.auth.domain.repository.MemberInfoRepository
import net.brisavik.android.auth.infrastructure.web.response.ErrorResponse
import net.brisavik.android.auth.infrastructure.web.response.MemberInfoResponse
import net.brisavik.android.auth.presentation.login.ErrorDialogDetails
import net.brisavik.android.auth.presentation.login.WebAction
import net.brisavik.android.auth.presentation.model.LoginViewCommand
import net.brisavik.android.auth.presentation.model.SingleLiveEvent
import net.brisavik.android.auth.util.AnalyticsUtils

import retrofit2.HttpException

import kotlin.coroutines.CoroutineContext

class LoginViewModel internal constructor(
    private val accessTokenRepository: AccessTokenRepository = AccessTokenRepository.getInstance(),
    private val memberInfoRepository: MemberInfoRepository = MemberInfoRepository.getInstance()
) : ViewModel(), CoroutineScope {

    /**
     * Main plus job means every launch here runs on the main thread, which MutableLiveData.value
     * assignment requires, and all of them are cancelled together by job.cancel().
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    private val job: Job = Job()
    lateinit var authContext: JalanAuthContext
    val webCommand: SingleLiveEvent<LoginViewCommand> by lazy { SingleLiveEvent<LoginViewCommand>() }
    val errorCode: MutableLiveData<ErrorDialogDetails> by lazy { MutableLiveData<ErrorDialogDetails>() }
    val accessToken: MutableLiveData<String> by lazy { MutableLiveData<String>() }
    val memberInfo: MutableLiveData<MemberInfoResponse> by lazy { MutableLiveData<MemberInfoResponse>() }
    val isLoading: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }
    private val webAction: WebAction = WebAction(this)

    private var analyticsCallback: AnalyticsCallback? = null

    override fun onCleared() {
        super.onCleared()
        job.cancel()
    }

    fun initAnalyticsCallback() {
        analyticsCallback = authContext.getAnalyticsCallback(JalanAuth.config)
    }

    fun getLoginStartUrl() = authContext.getLoginStartUrl(JalanAuth.config)

    /**
     * The token is saved and the success callback fires before accessToken is set, so observers
     * only see a token that has already been persisted. An HTTP failure goes through
     * handleErrorResponse, and any other exception becomes OTHER.
     */
    fun startJalanAccess(context: Context, code: String, codeVerifier: String) =
        launch {
            try {

                val response = accessTokenRepository.requestAccessToken(context, code, codeVerifier)

                val access_token = response.access_token
                JalanAuth.saveAccessToken(context, access_token)
                callbackLoginSuccess()
                accessToken.value = access_token

            } catch (exception: HttpException) {

                // Stays null when the error body is absent, since Gson returns null for a null
                // string, or when the body is not valid JSON. handleErrorResponse then falls back
                // to the status code.
                var errorResponse: ErrorResponse? = null
                try {
                    errorResponse = Gson()
                        .fromJson(
                            exception.response()?.errorBody()?.string(),
                            ErrorResponse::class.java
                        )
                } catch (e: JsonSyntaxException) {
                    //in case if error returned in not in json format
                }
                handleErrorResponse(exception.code(), errorResponse)

            } catch (ex: Exception) {
                //Anything other error then HttpExceptions
                errorCode.value = ErrorDialogDetails.OTHER
            }
        }

    /**
     * A non-empty error field takes precedence over the status. For example, a 503 carrying an
     * unrecognized error string yields OTHER, not UNAVAILABLE. UNAVAILABLE is only chosen for a
     * 503 with no usable body.
     */
    private fun handleErrorResponse(status: Int, response: ErrorResponse?) {
        if (response != null && response.error.isNotEmpty()) {
            response.error.let {
                if(it == ErrorDialogDetails.CAP_ONLY_MEMBER.errorCode){
                    errorCode.value = ErrorDialogDetails.CAP_ONLY_MEMBER
                } else if(it == ErrorDialogDetails.INVALID_CLIENT.errorCode){
                    errorCode.value = ErrorDialogDetails.INVALID_CLIENT
                } else if(it == ErrorDialogDetails.CAP_STOPPED_ERROR.errorCode){
                    errorCode.value = ErrorDialogDetails.CAP_STOPPED_ERROR
                } else {
                    errorCode.value = ErrorDialogDetails.OTHER
                }
            }
        } else if (status == 503) {
            errorCode.value = ErrorDialogDetails.UNAVAILABLE
        } else {
            //Any other HTTP error without a usable error body
            errorCode.value = ErrorDialogDetails.OTHER
        }
    }

    /**
     * Lets callers outside this class report a connection failure through the same errorCode
     * channel.
     */
    fun handleNetworkError(){
        errorCode.value = ErrorDialogDetails.NETWORK_ERROR
    }

    /**
     * There is no try/catch here, unlike startJalanAccess. The response is posted to memberInfo
     * even when it is null. The cap id is stored only when it is present and non-empty.
     */
    fun startMemberInfo(context: Context) = launch {
        val response = memberInfoRepository.requestMemberInfo(context)
        if (response != null) {
            response.capMemberId?.let {
                if (it.isNotEmpty()) {
                    JalanAuth.saveCapId(context, it)
                    JalanAuth.saveLastLogInCapId(context, it)
                }
            }
        }
        memberInfo.value = response
    }

    /**
     * Returns true when the URL has been handled and false for a null or empty URL or an action
     * not listed here. This uses the authContext parameter, not the property.
     */
    fun interruptWebAction(url: String?, authContext: JalanAuthContext): Boolean {
        if (url == null || url.isEmpty()) {
            return false
        }

        when (webAction.interruptAction(url)) {
            WebAction.InterruptAction.OPEN_BROWSER ->
                webCommand.value = LoginViewCommand.OpenBrowser(url)

            // The analytics parameter is built from the url and the vid of the passed context.
            WebAction.InterruptAction.OPEN_BROWSER_WITH_ANALYTICS ->
                webCommand.value = LoginViewCommand.OpenBrowser(
                    AnalyticsUtils.addParameterAnalytics(
                        url,
                        authContext.vid
                    )
                )

            WebAction.InterruptAction.REGISTER ->
                webCommand.value = LoginViewCommand.Register()

            // Still returns true when oneShotUrl is null or empty, so the URL counts as handled
            // even though no command is emitted.
            WebAction.InterruptAction.ONE_SHOT -> {
                if(!authContext.oneShotUrl.isNullOrEmpty()) {
                    webCommand.value = LoginViewCommand.OpenBrowser(authContext.oneShotUrl)
                }
            }

            else -> return false
        }
        return true
    }

    /**
     * This and the other callback forwarders do nothing while analyticsCallback is null, which is
     * the case until initAnalyticsCallback runs.
     */
    fun callbackWebViewLinkClicked(linkType: Int) {
        analyticsCallback?.onWebViewLinkClicked(linkType)
    }

    private fun callbackLoginSuccess() {
        analyticsCallback?.onLoginSuccess()
    }

    fun callbackLoginError(isReservationLogin: Boolean, httpStatusCode: String?, description: String?) {
        analyticsCallback?.onLoginError(isReservationLogin, httpStatusCode, description)
    }
}
