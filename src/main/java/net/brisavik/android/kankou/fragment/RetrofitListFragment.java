/*
 * Shows load failures for list screens, either in the list's error area or as a toast. The generic
 * load-failed text is swapped for a service-unavailable text only when the exception is a Retrofit
 * error whose response has HTTP status 503.
 */
package net.brisavik.android.kankou.fragment;

import android.support.v4.app.FragmentActivity;

import net.brisavik.android.kankou.R;

import calvizo.core.util.ToastUtil;

import retrofit.RetrofitError;

public class RetrofitListFragment extends CustomListFragment
{
    public void showError(Exception e)
    {
        // エラーメッセージ表示
        String errorMessage = getResources().getString(R.string.error_failed_to_load_search);

        // Non-Retrofit exceptions and Retrofit errors without a response, such as network
        // failures, keep the generic text; for example status 500 gives the generic text and 503
        // gives the unavailable text.
        if(e instanceof RetrofitError) {
            RetrofitError retrofitError = (RetrofitError) e;
            if(retrofitError.getResponse() != null && retrofitError.getResponse().getStatus() == 503) {
                errorMessage = getResources().getString(R.string.error_jws_unavailable);
            }
        }

        // The text is set first and then the base class's showError is called, so the chosen
        // message is in place when that runs.
        setErrorText(errorMessage);

        super.showError();
    }

    public void showErrorToast(FragmentActivity activity, Exception e)
    {
        // エラーメッセージ表示
        String errorMessage = getResources().getString(R.string.error_failed_to_load_search);

        // The 503 choice repeats the logic in showError, so any change to the status rule has to
        // be made in both methods.
        if(e instanceof RetrofitError) {
            RetrofitError retrofitError = (RetrofitError) e;
            if(retrofitError.getResponse() != null && retrofitError.getResponse().getStatus() == 503) {
                errorMessage = getResources().getString(R.string.error_jws_unavailable);
            }
        }

        // With a null activity nothing is shown and the message is discarded.
        if(activity != null) {
            ToastUtil.showToast(activity, errorMessage);
        }
    }
}
