package net.brisavik.android.kankou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.DatePicker;

import java.util.Calendar;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.model.PostReview;

/**
 * 訪問日の選択: picks the visit date of the review draft in the extra "post_review" (the day may
 * be left open) and returns the draft with it, RESULT_OK; "back" returns RESULT_CANCELED.
 */
public class DatePickerActivity extends AppCompatActivity {

    private static final String KEY_POST_REVIEW = "post_review";

    private PostReview mPostReview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_date_picker);
        ViewStub stub = (ViewStub) findViewById(R.id.stub);
        stub.setLayoutResource(R.layout.picker_visit_date);
        stub.inflate();

        mPostReview = getIntent().getParcelableExtra(KEY_POST_REVIEW);
        final DatePicker picker = (DatePicker) findViewById(R.id.date_picker);
        final CheckBox noDay = (CheckBox) findViewById(R.id.date_picker_no_day);
        final Calendar today = Calendar.getInstance();
        picker.setMaxDate(today.getTimeInMillis());
        if (mPostReview.mVisitYear != PostReview.UNKNOWN && mPostReview.mVisitMonth != PostReview.UNKNOWN) {
            picker.updateDate(mPostReview.mVisitYear, mPostReview.mVisitMonth - 1,
                    mPostReview.mVisitDay == PostReview.UNKNOWN ? 1 : mPostReview.mVisitDay);
            noDay.setChecked(mPostReview.mVisitDay == PostReview.UNKNOWN);
        }

        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPostReview.mVisitYear = picker.getYear();
                mPostReview.mVisitMonth = picker.getMonth() + 1;
                mPostReview.mVisitDay = noDay.isChecked() ? PostReview.UNKNOWN : picker.getDayOfMonth();
                setResult(RESULT_OK, new Intent().putExtra(KEY_POST_REVIEW, mPostReview));
                finish();
            }
        });
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }
}
