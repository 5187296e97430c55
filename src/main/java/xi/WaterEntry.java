package xi;

/** Where the water page was opened from. */
public enum WaterEntry {
    TODAYWATER, HEALTH
}
