/*
 * Makes a button start the platform speech recognizer and reads back what it recognized. Clicking
 * the button launches the recognizer with startActivityForResult, tagged with
 * VOICE_RECOGNITION_REQUEST. The activity then passes its onActivityResult arguments to
 * getRecognizedTextList, which returns the recognized strings. Any exception thrown while building
 * or launching the intent goes to an optional listener.
 */
package calvizo.core.util;

import static android.speech.RecognizerIntent.ACTION_RECOGNIZE_SPEECH;
import static android.speech.RecognizerIntent.EXTRA_LANGUAGE_MODEL;
import static android.speech.RecognizerIntent.EXTRA_MAX_RESULTS;
import static android.speech.RecognizerIntent.EXTRA_PROMPT;
import static android.speech.RecognizerIntent.EXTRA_RESULTS;
import static android.speech.RecognizerIntent.LANGUAGE_MODEL_FREE_FORM;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.View;

import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.DONUT)
public class VoiceUtil {
    /**
     * Request code for the recognizer launch; getRecognizedTextList ignores results that carry any
     * other code.
     */
    static final int VOICE_RECOGNITION_REQUEST = 100;


    protected VoiceUtil() {}

    /**
     * btnRes must name a view in the activity's current layout, because findViewById runs here,
     * outside the try, when the listener is attached.
     */
    public static void setVoiceRecognition(final Activity activity, int btnRes, final int promptRes, final OnExceptionListener callback) {
        activity.findViewById(btnRes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent voiceIntent = new Intent(ACTION_RECOGNIZE_SPEECH);
                    voiceIntent.putExtra(EXTRA_LANGUAGE_MODEL, LANGUAGE_MODEL_FREE_FORM);
                    // Asks the recognizer for up to 10 candidate transcriptions.
                    voiceIntent.putExtra(EXTRA_MAX_RESULTS, 10);
                    // A promptRes of 0 selects a fixed default prompt instead of a resource lookup.
                    voiceIntent.putExtra(EXTRA_PROMPT, promptRes == 0 ? "音声検索" : activity.getResources().getString(promptRes));

                    activity.startActivityForResult(voiceIntent, VOICE_RECOGNITION_REQUEST);
                } catch (Exception e) {
                    // With a null callback the exception is dropped silently and nothing is
                    // launched.
                    if (callback != null) callback.onException(e);
                }
            }
        });
    }

    /**
     * Call from onActivityResult. A cancelled result or another request code returns null, so
     * callers must null-check.
     */
    public static ArrayList<String> getRecognizedTextList(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == VOICE_RECOGNITION_REQUEST) {
            // An OK result is assumed to carry a non-null data intent.
            return data.getStringArrayListExtra(EXTRA_RESULTS);
        }
        return null;
    }


    public static interface OnExceptionListener {
        public void onException(Exception e);
    }
}
