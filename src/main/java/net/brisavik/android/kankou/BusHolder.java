package net.brisavik.android.kankou;

import com.squareup.otto.Bus;

/**
 * Otto の {@link Bus} を保持するクラス
 */
public class BusHolder {
    /**
     * One Bus for the whole process. Otto's default Bus requires register and post on the main
     * thread.
     */
    private static Bus sBus = new Bus();

    public static Bus get() {
        return sBus;
    }
}
