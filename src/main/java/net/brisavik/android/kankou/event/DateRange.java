/*
 * Holds an event period as start and end dates plus a flag for loosely specified periods.
 */
package net.brisavik.android.kankou.event;

import java.util.Date;

public final class DateRange {

    /**
     * 日付範囲の start
     */
    public Date	start;
    /**
     * 日付範囲の end
     */
    public Date	end;
    /**
     * 会期が流動的であることを示す
     */
    public boolean moreInfo;

}
