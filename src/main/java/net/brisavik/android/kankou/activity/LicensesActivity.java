/*
 * Builds the open-source license screen by reading two markup text assets, tidying their line
 * breaks, and parsing each project element into a name and license pair. One license_item row per
 * project is inflated into layout_licenses, generated entries first and internal ones after them.
 * An asset that cannot be opened yields an empty string and so no rows. A parse error keeps the
 * projects read up to that point, so the screen shows fewer rows instead of failing.
 */
package net.brisavik.android.kankou.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Xml;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.regex.Pattern;

import net.brisavik.android.kankou.R;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * オープンソースライセンス一覧画面のActivity
 */
public class LicensesActivity extends AppCompatActivity {

    /**
     * Element names that parseLicenses compares case-insensitively.
     */
    private static final String TAG_PROJECT = "project";
    private static final String TAG_NAME = "name";
    private static final String TAG_LICENSE = "license";
    /**
     * Asset file names; each file is parsed as project/name/license markup.
     */
    private static final String GENERATED_LICENSES = "THIRD-PARTY.txt";
    private static final String INTERNAL_LICENSES = "THIRD-PARTY-internal.txt";

    private ViewGroup mLicensesLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_licenses);

        final Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);

        mLicensesLayout = (ViewGroup) findViewById(R.id.layout_licenses);

        // XMLからライセンス情報を取得
        final ArrayList<ProjectInfoDto> projects = parseLicenses(getLicensesText(GENERATED_LICENSES));
        // 内部プロパティなどのライセンス情報を取得
        projects.addAll(parseLicenses(getLicensesText(INTERNAL_LICENSES)));

        for (final ProjectInfoDto info : projects) {
            // With attachToRoot false, the row gets the parent's layout params but is attached
            // only by addView, in list order.
            final View view = getLayoutInflater().inflate(R.layout.license_item, mLicensesLayout, false);

            final TextView textName = (TextView) view.findViewById(R.id.text_name);
            final TextView textLicense = (TextView) view.findViewById(R.id.text_license);

            textName.setText(info.name);
            textLicense.setText(info.license);
            mLicensesLayout.addView(view);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            // Every item returns true; only the home ids close the screen.
            case android.R.id.home:
            case R.id.home:
                this.finish();
                break;
        }
        return true;
    }

    /**
     * 文字列の整形
     * ・>の後の改行は削除
     * ・3つ以上続く改行は2つにまとめる
     *
     * @param filename アセットのファイル名
     * @return 整形後の文字列
     */
    private String getLicensesText(String filename) {
        final StringBuilder sb = new StringBuilder();
        BufferedReader fileReader = null;
        try {
            // If the asset cannot be opened or read, whatever text was gathered (possibly none) is
            // still cleaned and returned.
            InputStream is = getAssets().open(filename);

            // 読み込み処理
            fileReader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
            String result;

            // readLine strips line terminators, so each line is rejoined with a single \n, and
            // CRLF files end up with plain \n breaks.
            while ((result = fileReader.readLine()) != null) {
                sb.append(result);
                sb.append("\n");
            }
        } catch (IOException e) {
            // 特に何も実行しない
        } finally {
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException e) {
                }
            }
        }

        // Runs before the > rule. For example, ">\n\n\n<" collapses to ">\n\n<", then becomes
        // ">\n<" once the break after > is removed.
        final Pattern threeIciGC = Pattern.compile("\n{3,}");
        final String replaceThreeIciGC = threeIciGC.matcher(sb).replaceAll("\n\n");
        final Pattern notBreak2OpenTag = Pattern.compile(">\n");
        // Removing the break after each > keeps a leading newline out of element text:
        // "<name>\nLib</name>" becomes "<name>Lib</name>", so nextText returns "Lib".
        return notBreak2OpenTag.matcher(replaceThreeIciGC).replaceAll(">");
    }

    /**
     * Looks at start tags only. Each project tag creates a DTO that is appended at once, and later
     * name and license tags fill the most recent one. Tags before the first project are ignored.
     */
    private ArrayList<ProjectInfoDto> parseLicenses(final String xml) {
        final ArrayList<ProjectInfoDto> projects = new ArrayList<ProjectInfoDto>();
        ProjectInfoDto dto = null;

        final XmlPullParser pullParser = Xml.newPullParser();
        try {
            pullParser.setInput(new StringReader(xml));

            int eventType = pullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {

                if(eventType == XmlPullParser.START_TAG){
                    if(TAG_PROJECT.equalsIgnoreCase(pullParser.getName())){
                        // <project>要素 → dtoを作成
                        dto = new ProjectInfoDto();
                        projects.add(dto);
                    }

                    if(dto != null){
                        // <name><license>要素 → dtoに値をセット
                        if(TAG_NAME.equalsIgnoreCase(pullParser.getName())){
                            // After nextText the parser sits on the name end tag, so the license
                            // check below cannot match the same element.
                            dto.name = pullParser.nextText();
                        }

                        if(TAG_LICENSE.equalsIgnoreCase(pullParser.getName())){
                            dto.license = pullParser.nextText();
                        }
                    }

                }

                eventType = pullParser.next();
            }
        } catch (XmlPullParserException e) {
        } catch (IOException e) {
        }

        // After a parse error the projects collected so far are still returned, possibly with null
        // fields.
        return projects;
    }


    // 個別プロジェクトのライセンス情報を格納するDTO
    private static class ProjectInfoDto {
        /**
         * A field stays null when its tag is absent, and setText(null) then shows empty text.
         */
        String name;
        String license;
    }
}
