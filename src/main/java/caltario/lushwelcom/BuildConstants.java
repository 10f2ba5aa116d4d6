/*
 * Holds the plugin's version string as a compile-time constant.
 */
package caltario.lushwelcom;

public class BuildConstants {
    public static final String VERSION = "1.0-beta";
}
