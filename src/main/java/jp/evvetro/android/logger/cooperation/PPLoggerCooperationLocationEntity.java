package jp.evvetro.android.logger.cooperation;

/**
 * A location the SDK hands to the logger, and how it was fixed.
 */
public class PPLoggerCooperationLocationEntity {
    public enum PositioningMode {
        Network("network"),
        Wifi("wifi"),
        GPS("gps");

        private final String mode;

        PositioningMode(String mode) {
            this.mode = mode;
        }

        public String getMode() {
            return mode;
        }
    }
}
