/*
 * Hosts the login screen. It reads the theme, toolbar title and auth context from the launching
 * intent, places a LoginFragment in the container and returns the member's email ID and domain as
 * an OK result. A LoginViewModel links the steps: once its access token is non-null, the activity
 * requests member info, and any member-info emission, even null, sets the result and finishes.
 * Build the intent with newIntent, because onCreate requires the auth-context extra.
 */
package net.brisavik.android.auth

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.databinding.DataBindingUtil
import android.os.Bundle
import android.support.v7.app.AppCompatActivity

import kotlin.jvm.JvmStatic

import net.brisavik.android.auth.databinding.JalanAuthActivityBinding
import net.brisavik.android.auth.presentation.fragment.LoginFragment
import net.brisavik.android.auth.presentation.listener.OnBackPressedListener
import net.brisavik.android.auth.presentation.vm.LoginViewModel

class JalanAuthActivity : AppCompatActivity() {

    /**
     * Obtained through ViewModelProviders for this activity, so the instance outlives
     * configuration changes.
     */
    private val loginViewModel: LoginViewModel by lazy {
        ViewModelProviders.of(this).get(LoginViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // set theme
        val intent = getIntent()
        // Zero means no style was given, and passing 0 to newIntent keeps the manifest theme.
        // setTheme runs before setContentView so the theme applies to the inflated layout.
        val themeId = intent.getIntExtra(EXTRA_KEY_STYLE_ID, Constants.Value.DEFAULT_VALUE_INT)
        if (themeId != Constants.Value.DEFAULT_VALUE_INT) {
            setTheme(themeId)
        }

        val binding = DataBindingUtil.setContentView<JalanAuthActivityBinding>(this, R.layout.jalan_auth_activity)

        val toolbar = binding.toolbar
        val extraTitleText = getIntent().getStringExtra(EXTRA_KEY_TITLE_TEXT)
        // A null or empty title extra, as when the three-argument newIntent is used, falls back to
        // the login string resource.
        val titleText: String = if (extraTitleText.isNullOrEmpty()) {
            getString(R.string.jalan_auth_login)
        } else {
            extraTitleText
        }

        toolbar.setTitle(titleText)

        // The !! throws if the extra is missing, so launching without newIntent crashes here.
        loginViewModel.authContext = getIntent().getParcelableExtra<JalanAuthContext>(EXTRA_KEY_AUTH_CONTEXT)!!
        loginViewModel.initAnalyticsCallback()

        loginViewModel.accessToken.observe(this, Observer { token ->
            if (token == null) return@Observer
            loginViewModel.startMemberInfo(this)
        })
        loginViewModel.memberInfo.observe(this, Observer { response ->
            val intent = Intent()
            // Safe calls store null extras when the response is null, and the result is still
            // RESULT_OK.
            intent.putExtra(EXTRA_KEY_EMAIL_ID, response?.emailId)
            intent.putExtra(EXTRA_KEY_EMAIL_DOMAIN, response?.emailDomain)

            setResult(Activity.RESULT_OK, intent)
            finish()
        })
        // On first creation only, this adds a fresh LoginFragment; on recreation the restored one is kept. Allowing
        // state loss keeps the commit from throwing if state was already saved.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, LoginFragment.newInstance())
                .commitAllowingStateLoss()
        }
    }

    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentById(R.id.fragment_container)
        // A fragment implementing OnBackPressedListener handles back entirely, and super is not
        // called in that case.
        if (fragment is OnBackPressedListener) {
            fragment.onBackPressed()
        } else {
            super.onBackPressed()
        }
    }

    companion object {
        /**
         * These keys are written by newIntent and read in onCreate. The two email keys are public
         * so callers can read the returned extras.
         */
        private const val EXTRA_KEY_AUTH_CONTEXT = "AUTH_CONTEXT"
        private const val EXTRA_KEY_TITLE_TEXT = "TITLE_TEXT"
        private const val EXTRA_KEY_STYLE_ID = "STYLE_ID"

        const val EXTRA_KEY_EMAIL_ID = "EMAIL_ID"
        const val EXTRA_KEY_EMAIL_DOMAIN = "EMAIL_DOMAIN"

        /**
         * Get Intent for JalanAuthActivity
         *
         * @param context [Context]
         * @param authContext parcelable [JalanAuthContext].
         * @return Intent
         */
        @JvmStatic fun newIntent(context: Context?, authContext: JalanAuthContext, styleId: Int): Intent {
            // A null title makes onCreate use the default login title.
            return newIntent(context, authContext, null, styleId)
        }

        /**
         * Get Intent for JalanAuthActivity
         *
         * @param context [Context]
         * @param authContext parcelable [JalanAuthContext].
         * @param titleText title to set toolbar only if not null or not empty string
         * @return Intent
         */
        @JvmStatic fun newIntent(context: Context?, authContext: JalanAuthContext, titleText: String?, styleId: Int): Intent {
            return Intent(context, JalanAuthActivity::class.java).apply {
                putExtra(EXTRA_KEY_AUTH_CONTEXT, authContext)
                putExtra(EXTRA_KEY_TITLE_TEXT, titleText)
                putExtra(EXTRA_KEY_STYLE_ID, styleId)
            }
        }
    }
}
