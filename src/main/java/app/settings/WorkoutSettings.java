/*
 * Plain mutable settings holder with public fields and no logic; readers and writers share
 * instances directly, and nothing here validates or synchronizes them.
 */
package app.settings;

import app.constants.UnitConstants;
import app.constants.StringConstants;

/**
 * Holds user preference and configuration fields.
 */
public class WorkoutSettings {
    public boolean enableSound = false;
    public boolean enableVibration = false;
    public boolean showHints = false;
    public String languageTag = "";

    public int unitType = UnitConstants.DEFAULT_UNIT_TYPE;
    public int levelType = UnitConstants.DEFAULT_LEVEL_TYPE;
    public int modeType = UnitConstants.DEFAULT_MODE_TYPE;
    public boolean isNightMode = false;
    public String themeName = "";
    public String voiceCode = StringConstants.DEFAULT_VOICE_CODE;
    public boolean autoStart = false;
    public boolean debugEnabled = false;
    /**
     * The only two flags that default to true; every other boolean starts false.
     */
    public boolean showWeight = true;
    public boolean showRest = true;
}
