package com.uk.tsl.rfid.asciiprotocol;

/**
 * A list of all resources as constants
 */
public final class R {
    private R() {
        }

    public static final class drawable {
        private drawable() {
        }
        /** drawable.ic_launcher = resource 0x7f07007e */
        public static final int ic_launcher = 0x7f07007e;
    }

    public static final class string {
        private string() {
        }
        /** application name = resource 0x7f0e0034 */
        public static final int app_name = 0x7f0e0034;
    }

    public static final class style {
        private style() {
        }
        /** style.AppBaseTheme = resource 0x7f0f0007 */
        public static final int AppBaseTheme = 0x7f0f0007;
        /** style.AppTheme = resource 0x7f0f0008 */
        public static final int AppTheme = 0x7f0f0008;
    }
}
