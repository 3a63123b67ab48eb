package net.brisavik.android.kankou.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.analytics.SiteCatalyst;
import net.brisavik.android.kankou.analytics.SiteCatalystPage;
import net.brisavik.android.kankou.util.SharedPreferencesUtils;

/**
 * The tutorial Top opens until it has been seen: it asks for the location consent of the
 * PPSDK service and, on "start", marks both tutorials as displayed.
 */
public class TutorialActivity extends AbstractBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        final CheckBox location = (CheckBox) findViewById(R.id.tutorial_ppsdk_location);
        location.setChecked(SharedPreferencesUtils.isPpsdkLocation(this));
        findViewById(R.id.tutorial_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferencesUtils.savePpsdkLocation(getApplicationContext(), location.isChecked());
                SharedPreferencesUtils.saveAlreadyDisplayTutorial(getApplicationContext(), true);
                SharedPreferencesUtils.saveAlreadyDisplayPpsdkTutorial(getApplicationContext(), true);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        new SiteCatalyst(getApplicationContext(), SiteCatalystPage.TUTORIAL).trackState();
    }
}
