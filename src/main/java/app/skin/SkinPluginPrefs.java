/*
 * Shared constants for the skin plugin: the preference file name, its keys for package, path,
 * current and previous suffix, a skin tag prefix, and the empty default suffix.
 */
package app.skin;

public class SkinPluginPrefs {

    public static final String PREF_NAME = "skin_plugin_pref";

    public static final String KEY_PLUGIN_PKG = "key_plugin_pkg";
    public static final String KEY_PLUGIN_PATH = "key_plugin_path";
    public static final String KEY_PLUGIN_SUFFIX = "key_plugin_suffix";
    public static final String KEY_PLUGIN_SUFFIX_LAST = "key_plugin_suffix_last";
    public static final String SKIN_TAG_PREFIX = "sx:";

    public static final String DEFAULT_SUFFIX = "";

}
