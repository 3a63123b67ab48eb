/*
 * SAX handler that collects one ContentValues per Campaign element into campaignValues. Each child
 * element's trimmed text goes under a fixed column key, and display_priority numbers the campaigns
 * in document order starting at 1. Nothing is stored here; callers read campaignValues once
 * parsing ends.
 */
package net.brisavik.android.kankou.ws;

import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;

import jp.co.velravik.rs1.androidlib.jws.JwsHandler;

import net.brisavik.android.kankou.util.HandlerUtils;

import org.xml.sax.Attributes;

public final class CampaignHandler extends JwsHandler {

    // 要素名
    private static final String CAMPAIGN_ELEMENT = "Campaign";
    private static final String CAMPAIGN_CODE_ELEMENT = "Code";
    private static final String CAMPAIGN_NAME_ELEMENT = "Name";
    private static final String START_DATE_TIME_ELEMENT = "StartDateTime";
    private static final String END_DATE_TIME_ELEMENT = "EndDateTime";
    private static final String BUNNER_IMAGE_URL_ELEMENT = "BannerURL";
    private static final String JUMP_URL_ELEMENT = "JumpURL";
    private static final String JALAN_JUMP_FLG = "JalanJumpFlg";

    private static final String XML_PATH = "jalan/doc/app/kankou/campaign/campaign_setting_android.xml";

    /** 値の文字列のバッファ */
    private StringBuffer text;
    /** 表示優先度 */
    private int priority;

    /** DB用 */
    public ArrayList<ContentValues> campaignValues;
    /**
     * Holds the campaign being filled between its start and end tags.
     */
    private ContentValues currentCampaign;

    public CampaignHandler(final Context context) {
        super(HandlerUtils.getUri(XML_PATH, "https://static.example/08_test/"));
    }

    @Override
    public void startDocument() {
        // ここでデータ保持用の箱を用意する
        campaignValues = new ArrayList<>();
        // Resetting the counter makes each parse number its campaigns from 1 again.
        priority = 0;
    }

    @Override
    public void startElement(final String uri, final String localName, final String qName, final Attributes attributes) {
        // The buffer restarts at every start tag, so each child element's value holds only its own
        // text.
        text = new StringBuffer();
        final String tagName = (localName.length() > 0) ? localName : qName;
        if (CAMPAIGN_ELEMENT.equalsIgnoreCase(tagName)) {
            currentCampaign = new ContentValues();
        }
    }

    @Override
    public void characters(final char[] ch, final int start, final int length) {
        if (text != null) {
            text.append(ch, start, length);
        }
    }

    @Override
    public void endElement(final String uri, final String localName, final String qName) {
        String value = null;
        if (text != null) {
            value = text.toString().replace("<BR>", "\n").trim();
            text = null;
        }

        final String tagName = (localName.length() > 0) ? localName : qName;
        if (CAMPAIGN_ELEMENT.equalsIgnoreCase(tagName)) {
            // The pre-increment gives the first campaign 1 and the third campaign 3.
            currentCampaign.put("display_priority", ++priority);
            campaignValues.add(currentCampaign);
            currentCampaign = null;
        } else if (CAMPAIGN_CODE_ELEMENT.equalsIgnoreCase(tagName)) {
            currentCampaign.put("campaign_code", value);
        } else if (CAMPAIGN_NAME_ELEMENT.equalsIgnoreCase(tagName)) {
            currentCampaign.put("campaign_name", value);
        } else if (START_DATE_TIME_ELEMENT.equalsIgnoreCase(tagName)) {
            currentCampaign.put("start_date_time", value);
        } else if (END_DATE_TIME_ELEMENT.equalsIgnoreCase(tagName)) {
            currentCampaign.put("end_date_time", value);
        } else if (BUNNER_IMAGE_URL_ELEMENT.equalsIgnoreCase(tagName)) {
            currentCampaign.put("bunner_url", value);
        } else if (JUMP_URL_ELEMENT.equalsIgnoreCase(tagName)) {
            currentCampaign.put("jump_url", value);
        } else if (JALAN_JUMP_FLG.equalsIgnoreCase(tagName)) {
            // The flag is stored as the raw trimmed string, not as a number.
            currentCampaign.put("jalan_jump_flg", value);
        }
    }

    @Override
    public void endDocument() {
        // campaignValues is kept for the caller; only the parse state is cleared.
        text = null;
        currentCampaign = null;
    }

}
