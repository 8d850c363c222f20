package com.libVigame;

import android.content.Context;

import unnamed.ConfigLoader;

/**
 * The channel config: the flat MmChnlConfig.xml, where a downloaded copy in the app's files wins
 * over the asset.
 */
public class MmChnlManager {

    static final String CONFIG_FILE = "MmChnlConfig.xml";

    private static ConfigLoader config = null;

    public static void loadConfig(Context context) {
        ConfigLoader loader = new ConfigLoader();
        loader.loadXmlFile(context, CONFIG_FILE);
        // Assigned after loadXmlFile returns; until then nativeGetValue gives null.
        config = loader;
    }

    /**
     * Null for a missing key, or before the config is loaded.
     */
    public static String nativeGetValue(String key) {
        return config == null ? null : config.getValue(key);
    }
}
