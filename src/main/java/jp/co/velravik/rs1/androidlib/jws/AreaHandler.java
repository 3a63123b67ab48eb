package jp.co.velravik.rs1.androidlib.jws;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.velravik.rs1.androidlib.commons.NameValueBean;

import org.xml.sax.Attributes;

/**
 * 地域検索の API 応答結果を処理するためのハンドラ。
 */
public final class AreaHandler extends JwsHandler {

    /*
     * XML 要素及び属性名の定数定義
     */

    private static final String PREFECTURE_ELEMENT = "Prefecture";
    private static final String LARGE_AREA_ELEMENT = "LargeArea";
    private static final String ATTRS_CODE = "cd";
    private static final String ATTRS_NAME = "name";

    /**
     * Initial capacity for the list and the map, one entry per prefecture.
     */
    private static final int STANDARD_PREFECTURE_SIZE = 47;

    private NameValueBean prefecture;
    private NameValueBean largeArea;

    private ArrayList<NameValueBean> largeAreas;

    public ArrayList<NameValueBean> prefectures;

    public HashMap<String, ArrayList<NameValueBean>> largeAreaMap;

    public AreaHandler() {
        super("APICommon/AreaSearch/V1/");
    }

    /*
     * (非 Javadoc)
     * 
     * @see org.xml.sax.helpers.DefaultHandler#startDocument()
     */
    @Override
    public void startDocument() {
        // Results are rebuilt on every parse, so a reused handler does not keep earlier data.
        prefectures = new ArrayList<NameValueBean>(STANDARD_PREFECTURE_SIZE);
        largeAreaMap = new HashMap<String, ArrayList<NameValueBean>>(STANDARD_PREFECTURE_SIZE);
    }

    /*
     * (非 Javadoc)
     * 
     * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String,
     * org.xml.sax.Attributes)
     */
    @Override
    public void startElement(final String uri, final String localName, final String qName, final Attributes attrs) {
        // Uses the local name when the parser is namespace aware, and the qualified name
        // otherwise.
        final String name = localName.length() > 0 ? localName : qName;
        if (PREFECTURE_ELEMENT.equalsIgnoreCase(name)) {
            prefecture = new NameValueBean();
            prefecture.value = attrs.getValue(ATTRS_CODE);
            prefecture.name = attrs.getValue(ATTRS_NAME);
            largeAreas = new ArrayList<NameValueBean>();
        } else if (prefecture != null && LARGE_AREA_ELEMENT.equalsIgnoreCase(name)) {
            largeArea = new NameValueBean();
            largeArea.value = attrs.getValue(ATTRS_CODE);
            largeArea.name = attrs.getValue(ATTRS_NAME);
        }
    }

    /*
     * (非 Javadoc)
     * 
     * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public void endElement(final String uri, final String localName, final String qName) {
        final String name = localName.length() > 0 ? localName : qName;
        if (prefecture != null) {
            if (PREFECTURE_ELEMENT.equalsIgnoreCase(name)) {
                prefectures.add(prefecture);
                // Keyed by prefecture code. A repeated code replaces the earlier list, while
                // prefectures keeps both entries.
                largeAreaMap.put(prefecture.value, largeAreas);
                prefecture = null;
                largeAreas = null;
            } else if (LARGE_AREA_ELEMENT.equalsIgnoreCase(name)) {
                largeAreas.add(largeArea);
                largeArea = null;
            }
        }
    }

    /*
     * (非 Javadoc)
     * 
     * @see org.xml.sax.helpers.DefaultHandler#endDocument()
     */
    @Override
    public void endDocument() {
        // Drops any half-built entry left by an unclosed element.
        prefecture = null;
        largeAreas = null;
        largeArea = null;
    }

}
