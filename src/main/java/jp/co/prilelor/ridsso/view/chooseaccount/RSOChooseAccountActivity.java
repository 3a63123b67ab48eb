/*
 * Shows a single-choice list of account names and reports the user's choices to
 * RSOChooseAccountPresenter. The presenter reads the inputs and may finish immediately, or it
 * calls createView with the accounts and any restored selection. Item and button clicks flow back
 * to the presenter, which sets the activity result and calls destroyView to finish. Back presses
 * go to the presenter before the framework closes the activity, so a cancel result is set first.
 */
package jp.co.prilelor.ridsso.view.chooseaccount;

import android.accounts.Account;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.prilelor.ridsso.R;
import jp.co.prilelor.ridsso.RSOClientParam;
import jp.co.prilelor.ridsso.internal.Logger;

@SuppressLint("Registered")
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class RSOChooseAccountActivity extends AppCompatActivity implements RSOChooseAccountView {

    private static final String TAG = RSOChooseAccountActivity.class.getSimpleName();

    RSOChooseAccountPresenter presenter;

    /**
     * The account list travels as a Parcelable ArrayList. The client parameters and description
     * may be null, and the presenter copies them into the result or hides the text accordingly.
     */
    @NonNull
    public static Intent createIntent(@NonNull Context context,
                                      @NonNull ArrayList<Account> accountList,
                                      @Nullable RSOClientParam clientParam,
                                      @Nullable String overrideDescription) {
        return new Intent(context, RSOChooseAccountActivity.class)
                .putExtra(KEY_EXTRA_ACCOUNT_LIST, accountList)
                .putExtra(KEY_EXTRA_CLIENT_PARAM, clientParam)
                .putExtra(KEY_EXTRA_OVERRIDE_DESCRIPTION, overrideDescription);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Logger.d(TAG, "onCreate. savedInstanceState:" + savedInstanceState);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ridsso_activity_choose_account);

        // The presenter is created after the layout is set, because createView looks up the text,
        // list and buttons from it.
        this.presenter = new RSOChooseAccountPresenter();
        this.presenter.onCreate(this, savedInstanceState);
    }

    @Override
    protected void onStart() {
        Logger.d(TAG, "onStart.");
        super.onStart();
    }

    @Override
    protected void onResume() {
        Logger.d(TAG, "onResume.");
        super.onResume();
    }

    @Override
    protected void onPause() {
        Logger.d(TAG, "onPause.");
        super.onPause();
    }

    @Override
    protected void onStop() {
        Logger.d(TAG, "onStop.");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Logger.d(TAG, "onDestroy.");
        super.onDestroy();
        this.presenter.onDestroy();
    }

    @Override
    public void onBackPressed() {
        Logger.d(TAG, "call onBackPressed.");
        // The presenter sets a canceled result before super.onBackPressed finishes the activity.
        // The result has to be set before finishing to be delivered.
        this.presenter.onBackPressed();
        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Logger.d(TAG, "onSaveInstanceState. outState:" + outState);
        super.onSaveInstanceState(outState);
        this.presenter.onSaveInstanceState(outState);
    }

    @NonNull
    @Override
    public Context getApplicationContextFromView() {
        return getApplicationContext();
    }

    @Override
    public void createView(@NonNull List<Account> accountList,
                           int selectedItem,
                           @Nullable String overrideDescription) {
        setTitle(R.string.ridsso_choose_account_actionbar_title);

        final TextView overrideDescriptionText =
                (TextView) findViewById(R.id.ridsso_choose_account_override_description_text);
        final ListView listView =
                (ListView) findViewById(R.id.ridsso_choose_account_list);
        final Button positiveButton =
                (Button) findViewById(R.id.ridsso_choose_account_positive_button);
        final Button negativeButton =
                (Button) findViewById(R.id.ridsso_choose_account_negative_button);

        // If any widget is missing from the layout, the method returns early and leaves no
        // listeners attached.
        if (overrideDescriptionText == null ||
                listView == null ||
                positiveButton == null ||
                negativeButton == null) {
            return;
        }

        // A null or empty description hides the text view entirely rather than leaving a blank
        // line.
        if (TextUtils.isEmpty(overrideDescription)) {
            overrideDescriptionText.setVisibility(View.GONE);

        } else {
            overrideDescriptionText.setText(overrideDescription);
        }

        // Each row shows only the account name. Row position i maps to accountList index i, and
        // onItemClick relies on that mapping.
        final String[] items = new String[accountList.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = accountList.get(i).name;
        }

        listView.setAdapter(new ArrayAdapter<>(
                this,
                android.R.layout.simple_list_item_single_choice,
                items));
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        listView.setItemsCanFocus(false);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(
                    AdapterView<?> parent, View view, int position, long id) {
                // The first click on any row enables the confirm button, which starts disabled
                // when nothing was restored.
                positiveButton.setEnabled(true);
                presenter.onItemClick(position);
            }
        });

        // Restores the checked row after recreation. For example, selectedItem 2 checks the third
        // row. When nothing was restored, no row is checked.
        if (selectedItem != SELECTED_ITEM_NONE) {
            listView.setItemChecked(selectedItem, true);
        }

        positiveButton.setEnabled(selectedItem != SELECTED_ITEM_NONE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onClickPositiveButton();
            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The negative button goes through the presenter, which triggers the activity's
                // back handling and so yields the canceled result.
                presenter.onClickNegativeButton();
            }
        });
    }

    @Override
    public void destroyView() {
        finish();
    }

    @NonNull
    @Override
    public Activity getActivity() {
        return this;
    }
}
