/*
 * Hosts RSpotCreateFragment and answers its SpotCreateListener queries from the launch intent: the
 * search word, a version string and a database id. When the fragment reports a finished insert or
 * update, the activity returns that id under the same id key with RESULT_OK and closes.
 */
package net.brisavik.android.kankou.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.fragment.RSpotCreateFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_r_spot_create)
public class RSpotCreateActivity extends AppCompatActivity implements RSpotCreateFragment.SpotCreateListener, ProgressBarIndeterminateInterface{

    public static final String INTENT_KEY_WORD = "word";
    public static final String INTENT_KEY_VERSION = "version";
    public static final String INTENT_KEY_ID = "id";

    /**
     * Runs once the views are inflated. The layout must contain R.id.toolbar; otherwise
     * getSupportActionBar yields null and the setDisplayHomeAsUpEnabled call throws.
     */
    @AfterViews
    void initAfterViews(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home || id == R.id.home) {
            finish();
        }
        // Returns true for every item, but only the home/up item has an effect here.
        return true;
    }

    @Override
    public String getVersion(){
        final Intent intent = getIntent();
        // An empty version string is reported as null, the same as a missing one.
        if (!TextUtils.isEmpty(intent.getStringExtra(INTENT_KEY_VERSION))) {
            return intent.getStringExtra(INTENT_KEY_VERSION);
        }else{
            return null;
        }
    }

    @Override
    public long getCassetteContentsDatabaseId(){
        // Yields -1 when the caller supplied no id.
        return this.getIntent().getLongExtra(INTENT_KEY_ID,-1);
    }

    @Override
    public String getSearchWord() {
        String setWord = "";
        final Intent intent = getIntent();
        // A null or empty word falls back to "", so this method never returns null.
        if (!TextUtils.isEmpty(intent.getStringExtra(INTENT_KEY_WORD))) {
            setWord = intent.getStringExtra(INTENT_KEY_WORD);
        }
        return setWord;
    }

    @Override
    public void onInsertOrUpdateFinished(long databaseId){
        final Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // For example, a databaseId of 42 yields an extra id=42 under the same key a caller uses
        // to pass an existing id in.
        bundle.putLong(INTENT_KEY_ID, databaseId);
        intent.putExtras(bundle);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void setProgressVisibility(boolean visible){
        setSupportProgressBarIndeterminateVisibility(visible);
    }
}
