/*
 * Callback for a component that handles the back press itself.
 */
package net.brisavik.android.auth.presentation.listener

interface OnBackPressedListener {
    fun onBackPressed()
}
