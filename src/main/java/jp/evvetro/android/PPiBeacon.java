package jp.evvetro.android;

import java.io.Serializable;
import java.util.List;

/**
 * A detected beacon: an Apple iBeacon (PPAppleiBeacon) or a PP beacon (PPPPBeacon).
 */
public abstract class PPiBeacon implements Serializable, PPElementInf {
    private static final long serialVersionUID = 1L;

    protected String name;
    protected List<PPiBeaconTag> tags;

    public abstract String getBeaconID();

    public String getName() {
        return name;
    }

    public List<PPiBeaconTag> getTags() {
        return tags;
    }

    @Override
    public String getId() {
        return getBeaconID();
    }

    @Override
    public String getKind() {
        return "beacon";
    }
}
