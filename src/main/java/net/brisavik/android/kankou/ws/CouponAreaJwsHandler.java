/*
 * SAX handler that reads the cd and name attributes of each LargeArea element into a list of rows.
 * At the end of the document it replaces the stored coupon large areas through CouponLargeAreaDao,
 * deleting first and then inserting, and saves an update time. It does this only when a context
 * was given and at least one area was read.
 */
package net.brisavik.android.kankou.ws;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

import jp.co.velravik.rs1.androidlib.jws.JwsHandler;

import net.brisavik.android.kankou.dao.CouponLargeAreaDao;
import net.brisavik.android.kankou.util.HandlerUtils;
import net.brisavik.android.kankou.util.SharedPreferencesUtils;

import org.xml.sax.Attributes;

/**
 * クーポンエリアのXMLを解析するためのSAXハンドラ。
 *
 */
public final class CouponAreaJwsHandler extends JwsHandler {

    /** LargeArea要素 */
    private static final String LARGE_AREA_ELEMENT = "LargeArea";

    /** NAME属性 */
    private static final String ATTRS_NAME = "name";
    /** CODE属性 */
    private static final String ATTRS_CODE = "cd";


    private static final String XML_PATH = "jalan/doc/app/kankou/coupon/coupon_area.xml";

    private static String getPath() {
        // This uses the single-argument form of getUri, unlike the settings and campaign handlers.
        return HandlerUtils.getUri(XML_PATH);
    }

    /** DB用 */
    public ArrayList<ContentValues> list;
    private ContentValues largeArea;

    private Context mContext;

    /**
     * This constructor gives a null path and null context, so endDocument only clears state.
     */
    public CouponAreaJwsHandler() {
        super(null);
    }

    public CouponAreaJwsHandler(final Context context) {
        super(getPath());
        mContext = context;
    }

    @Override
    public void startDocument() {
        list = new ArrayList<>();
    }

    @Override
    public void startElement(final String namespaceURI, final String localName, final String qName, final Attributes atts) {
        final String tagName = (!TextUtils.isEmpty(localName)) ? localName : qName;
        // Only LargeArea elements are read, wherever they appear; all other elements are ignored.
        if (LARGE_AREA_ELEMENT.equalsIgnoreCase(tagName)) {
            largeArea = new ContentValues();
            largeArea.put("coupon_large_area_code", atts.getValue(ATTRS_CODE));
            largeArea.put("coupon_large_area_name", atts.getValue(ATTRS_NAME));
        }
    }

    @Override
    public void endElement(final String namespaceURI, final String localName, final String qName) {
        final String tagName = (!TextUtils.isEmpty(localName)) ? localName : qName;
        if (LARGE_AREA_ELEMENT.equalsIgnoreCase(tagName)) {
            list.add(largeArea);
            largeArea = null;
        }
    }

    @Override
    public void endDocument() {
        // An empty result leaves the existing rows and the saved time untouched, rather than
        // wiping the table.
        if (mContext != null && !list.isEmpty()) {
            final CouponLargeAreaDao dao = new CouponLargeAreaDao(mContext);
            // Deleting before inserting makes each successful parse replace the stored areas
            // instead of adding to them.
            dao.delete();
            dao.insert(list);
            // 時間を保存
            SharedPreferencesUtils.saveUpdateTime(mContext, "net.brisavik.android.kankou.coupon_area_update");
        }
        largeArea = null;
    }
}
