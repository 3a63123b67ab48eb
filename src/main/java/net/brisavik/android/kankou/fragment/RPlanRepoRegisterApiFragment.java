/*
 * Sends a trip to the server to create it, update it or change its publication setting, and
 * reports the outcome. Both public entry points run off the main thread and share one routine that
 * flattens the trip into form parameters and calls the register client with the image path.
 * Results, server errors and authentication failures come back on the main thread, with a request
 * code, to a result listener found through the target fragment or, failing that, the activity.
 */
package net.brisavik.android.kankou.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import java.util.HashMap;
import java.util.Map;

import net.brisavik.android.kankou.api.JalanRestClient;
import net.brisavik.android.kankou.api.RyoteiRegisterClient;
import net.brisavik.android.kankou.rest.RyoteiRegister;
import net.brisavik.android.kankou.rest.RyoteiSearch;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.apache.commons.lang3.StringUtils;

import retrofit.RetrofitError;

@EFragment
public class RPlanRepoRegisterApiFragment extends Fragment {

    /**
     * Implemented by a target fragment or by the activity to hand back the listener that receives
     * results.
     */
    public interface RPlanRepoRegisterApiFragmentListener {
        RPlanRepoRegisterApiResultListener getResultListener();
    }

    public interface RPlanRepoRegisterApiResultListener {
        /*
         * リクエストコード 登録／更新の結果を返す
         *
         * @param requestCode
         * @param registerInfo
         */
        void onRegisterRyotei(int requestCode, RyoteiRegister registerInfo);

        /*
         * エラー時
         *
         * @param requestCode
         * @param registerInfo registerInfoにErrorが返ってくる
         */
        void onRyoteiRegisterError(int requestCode, RyoteiRegister registerInfo);

        /*
         * Authエラー
         *
         * @param requestCode
         */
        void onInvalidAuth(int requestCode);
    }

    public static final String FRAGMENT_TAG = "r_plan_repo_register_api_fragment";

    /**
     * Runs on a background thread; a trip with no publicationKbn is sent as private.
     */
    @Background
    public void registerRyotei(RyoteiSearch.Ryotei ryotei, int action) {
        String pKbn = ryotei.publicationKbn != null ? ryotei.publicationKbn : String.valueOf(RyoteiRegisterClient.PUBLICATION_KBN_PRIVATE);
        registerRyoteiInternal(ryotei, action, pKbn);
    }

    /**
     * Runs on a background thread and sends update mode with the given publication value.
     */
    @Background
    public void publishRyotei(RyoteiSearch.Ryotei ryotei, int pKbn) {
        registerRyoteiInternal(ryotei, RyoteiRegisterClient.MODE_UPDATE, String.valueOf(pKbn));
    }

    /**
     * Keys guarded by a null check are left out when the trip field is null; title, dates,
     * description, companion and persons are put even when null.
     */
    private void registerRyoteiInternal(RyoteiSearch.Ryotei ryotei, int action, String pKbn) {
        Map jwsParams = new HashMap<>();

        jwsParams.put("mode", String.valueOf(action));
        if (ryotei.ryoteiId != null) {
            jwsParams.put("ryoteiId", ryotei.ryoteiId);
        }
        jwsParams.put("ryoteiType", ryotei.ryoteiType);
        jwsParams.put("publicationKbn", String.valueOf(pKbn));
        jwsParams.put("title", ryotei.title);
        jwsParams.put("ryoteiStartDate", ryotei.ryoteiStartDate);
        jwsParams.put("ryoteiEndDate", ryotei.ryoteiEndDate);
        if (ryotei.theme != null) {
            // Comma-separated themes become indexed keys: "a,b" gives themes[0].theme=a and
            // themes[1].theme=b. StringUtils.split drops empty tokens, so "a,,b" yields the same
            // two keys.
            String[] themes = StringUtils.split(ryotei.theme, ",");
            for (int c = 0; c < themes.length; c++) {
                jwsParams.put("themes[" + c + "].theme", themes[c]);
            }
        }
        jwsParams.put("description", ryotei.description);
        jwsParams.put("companionKbn", ryotei.compaionKbn);
        jwsParams.put("persons", ryotei.persons);
        if (ryotei.personsAdt != null) {
            jwsParams.put("personsAdt", String.valueOf(ryotei.personsAdt));
        }
        if (ryotei.personsChd != null) {
            jwsParams.put("personsChd", String.valueOf(ryotei.personsChd));
        }
        if (ryotei.budgetKbn != null) {
            jwsParams.put("budgetKbn", String.valueOf(ryotei.budgetKbn));
        }
        // Any nonzero flag asks the server to delete the image whose id is imgId.
        if (ryotei.imgDeleteFlg != 0) {
            jwsParams.put("deleteImageId", ryotei.imgId);
        }
        if (ryotei.oldRyoteiId != null) {
            jwsParams.put("oldRyoteiId", ryotei.oldRyoteiId);
        }

        try {
            RyoteiRegisterClient client = new RyoteiRegisterClient(getActivity());
            // The image path is passed to the client alongside the form parameters.
            RyoteiRegister result = client.register(jwsParams, ryotei.imgUpdatePath);
            onRyoteiRegisterResult(result);
        } catch (JalanRestClient.InvalidAuthException e) {
            onInvalidAuth();
        } catch (JalanRestClient.JalanRestClientException e) {
            // When the client error carries a RyoteiRegister body, it is forwarded so the listener
            // can read the server's error; otherwise the listener gets null.
            if (e.result instanceof RyoteiRegister) {
                RyoteiRegister error = (RyoteiRegister) e.result;
                onRyoteiRegisterError(error);
            } else {
                onRyoteiRegisterError(null);
            }
        } catch (RetrofitError e) {
            // Network failures are reported as an error with no body.
            onRyoteiRegisterError(null);
        }
    }

    /**
     * Tries the target fragment first, then the activity; it returns null when neither implements
     * the listener interface, and the callbacks then deliver nothing.
     */
    public RPlanRepoRegisterApiResultListener getResultListener() {
        Fragment fragment = getTargetFragment();
        if (fragment instanceof RPlanRepoRegisterApiFragmentListener) {
            RPlanRepoRegisterApiFragmentListener listener = (RPlanRepoRegisterApiFragmentListener) fragment;
            return listener.getResultListener();
        } else {
            FragmentActivity activity = getActivity();
            if (activity instanceof RPlanRepoRegisterApiFragmentListener) {
                RPlanRepoRegisterApiFragmentListener listener = (RPlanRepoRegisterApiFragmentListener) activity;
                return listener.getResultListener();
            }
        }

        return null;
    }

    /**
     * Returns the target request code only when the target fragment implements the listener
     * interface; results routed to the activity carry 0.
     */
    public int getRequestCode() {
        Fragment f = getTargetFragment();
        if (f instanceof RPlanRepoRegisterApiFragmentListener) {
            return getTargetRequestCode();
        }
        return 0;
    }

    /**
     * Looks up the listener on the main thread at delivery time, so when no listener is found by
     * then the result is dropped.
     */
    @UiThread
    void onRyoteiRegisterResult(RyoteiRegister result) {
        RPlanRepoRegisterApiResultListener l = getResultListener();
        final int rc = getRequestCode();
        if (l != null) {
            l.onRegisterRyotei(rc, result);
        }
    }

    /**
     * Uses the same lookup as onRyoteiRegisterResult, but delivers an authentication failure.
     */
    @UiThread
    void onInvalidAuth() {
        RPlanRepoRegisterApiResultListener l = getResultListener();
        final int rc = getRequestCode();
        if (l != null) {
            l.onInvalidAuth(rc);
        }
    }

    /**
     * Uses the same lookup, passing along the error body or null.
     */
    @UiThread
    void onRyoteiRegisterError(RyoteiRegister result) {
        RPlanRepoRegisterApiResultListener l = getResultListener();
        final int rc = getRequestCode();
        if (l != null) {
            l.onRyoteiRegisterError(rc, result);
        }
    }

}
