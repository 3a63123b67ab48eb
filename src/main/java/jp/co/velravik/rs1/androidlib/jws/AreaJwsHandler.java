package jp.co.velravik.rs1.androidlib.jws;

import android.text.TextUtils;

import java.util.ArrayList;

import org.xml.sax.Attributes;

/**
 * 地域検索の API 応答結果を処理するためのハンドラ。
 */
public final class AreaJwsHandler extends JwsHandler {

    /*
     * XML 要素及び属性名の定数定義
     */

    private static final String PREFECTURE_ELEMENT = "Prefecture";
    private static final String LARGE_AREA_ELEMENT = "LargeArea";
    private static final String SMALL_AREA_ELEMENT = "SmallArea";
    private static final String ATTRS_CODE = "cd";
    private static final String ATTRS_NAME = "name";

    private static final int STANDARD_PREFECTURE_SIZE = 47;

    private Area prefecture;
    private Area largeArea;

    public ArrayList<Area> results;

    public AreaJwsHandler() {
        super("APICommon/AreaSearch/V1/");
    }

    @Override
    public void startDocument() {
        // Holds one Area per prefecture, with its large areas and their small areas as children.
        results = new ArrayList<Area>(STANDARD_PREFECTURE_SIZE);
    }

    @Override
    public void startElement(final String uri, final String localName, final String name, final Attributes attrs) {
        // Uses the local name when present, and otherwise the qualified name from a parser that is
        // not namespace aware.
        final String elementName = TextUtils.isEmpty(localName) ? name : localName;
        if (PREFECTURE_ELEMENT.equalsIgnoreCase(elementName)) {
            prefecture = new Area();
            prefecture.mAreaCode = attrs.getValue(ATTRS_CODE);
            prefecture.mAreaName = attrs.getValue(ATTRS_NAME);
            prefecture.mChildList = new ArrayList<Area>(0);
        } else if (prefecture != null) {
            if (LARGE_AREA_ELEMENT.equalsIgnoreCase(elementName)) {
                largeArea = new Area();
                largeArea.mAreaCode = attrs.getValue(ATTRS_CODE);
                largeArea.mAreaName = attrs.getValue(ATTRS_NAME);
                largeArea.mChildList = new ArrayList<Area>(0);
            } else if (SMALL_AREA_ELEMENT.equalsIgnoreCase(elementName)) {
                final Area smallArea = new Area();
                smallArea.mAreaCode = attrs.getValue(ATTRS_CODE);
                smallArea.mAreaName = attrs.getValue(ATTRS_NAME);
                largeArea.mChildList.add(smallArea);
            }
        }
    }

    @Override
    public void endElement(final String uri, final String localName, final String name) {
        final String elementName = TextUtils.isEmpty(localName) ? name : localName;
        if (prefecture != null) {
            if (PREFECTURE_ELEMENT.equalsIgnoreCase(elementName)) {
                results.add(prefecture);
                prefecture = null;
            } else if (LARGE_AREA_ELEMENT.equalsIgnoreCase(elementName)) {
                // Large areas are attached when they close, after their small areas have been
                // collected.
                prefecture.mChildList.add(largeArea);
                largeArea = null;
            }
        }
    }

    @Override
    public void endDocument() {
        // Clears any entry left open when the document ends.
        prefecture = null;
        largeArea = null;
    }

}
