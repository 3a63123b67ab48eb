package jp.co.velravik.rs1.androidlib.jws;

import java.util.ArrayList;

/**
 * One node of the area tree: a prefecture, a large area or a small area, with its children.
 */
public final class Area {

    /** 地域コード */
    public String mAreaCode;

    /** 地域名 */
    public String mAreaName;

    /** 子リスト */
    public ArrayList<Area> mChildList;

}
