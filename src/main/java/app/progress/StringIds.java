/*
 * Gives the string resource ids of the level sets the names their callers use, and each field
 * holds one id copied when the class initializes. Some names share an id, so editing one of those
 * resources changes the text behind every alias. Renaming a resource breaks the build here rather
 * than at the call sites.
 */
package app.progress;

import pedometer.steptracker.calorieburner.stepcounter.R;

/** String resources of the level (achievement) sets under the names their callers use. */
public final class StringIds {
    /**
     * These are the distance texts by resource: a value format, a unit and a value-with-unit
     * format, all plain strings rather than plurals.
     */
    public static final int distanceValueFormat = R.string.level_distance_value;
    public static final int distanceUnit = R.string.level_distance_unit;
    public static final int valueWithUnit = R.string.level_value_with_unit;
    /**
     * storedDetailMax is one of five separate max strings, one each for the stored, distance,
     * count, steps and days resources.
     */
    public static final int storedDetailMax = R.string.level_stored_max;
    public static final int countOneLabel = R.string.level_count_one;
    public static final int countThreeLabel = R.string.level_count_three;
    /**
     * pluralCountFallback resolves to the days plural string, level_days_plural.
     */
    public static final int pluralCountFallback = R.string.level_days_plural;
    public static final int distanceLabelFormat = R.string.level_distance_label;
    public static final int distanceDetailFormat = R.string.level_distance_detail;
    public static final int distanceDetailMax = R.string.level_distance_max;
    public static final int distanceFormattedLabel = R.string.level_distance_formatted;
    public static final int storedLabelFormat = R.string.level_stored_label;
    /**
     * pluralOther and pluralOne are ordinary strings for miles and mile, so the choice between
     * them is left to the caller, not to a plurals resource.
     */
    public static final int pluralOther = R.string.level_miles;
    public static final int pluralOne = R.string.level_mile;
    /**
     * stringF through stringD0 map, in declaration order, onto the numbered level_distance
     * strings. The letters in their names follow no order, so match a field by its id.
     */
    public static final int stringF = R.string.level_distance_1;
    public static final int stringH = R.string.level_distance_2;
    public static final int stringI = R.string.level_distance_3;
    public static final int stringJ = R.string.level_distance_4;
    public static final int stringT = R.string.level_distance_6;
    public static final int stringK = R.string.level_distance_7;
    public static final int stringF0 = R.string.level_distance_8;
    public static final int stringV = R.string.level_distance_9;
    public static final int stringL = R.string.level_distance_10;
    public static final int stringH0 = R.string.level_distance_11;
    public static final int stringY = R.string.level_distance_12;
    public static final int stringB0 = R.string.level_distance_14;
    public static final int stringC0 = R.string.level_distance_15;
    public static final int stringE0 = R.string.level_distance_16;
    public static final int stringA0 = R.string.level_distance_17;
    public static final int stringS = R.string.level_distance_18;
    public static final int stringM = R.string.level_distance_19;
    public static final int stringG = R.string.level_distance_20;
    public static final int stringZ = R.string.level_distance_21;
    public static final int stringX = R.string.level_distance_22;
    public static final int stringG0 = R.string.level_distance_23;
    public static final int stringW = R.string.level_distance_24;
    public static final int stringU = R.string.level_distance_25;
    public static final int stringD0 = R.string.level_distance_26;
    /**
     * stringN0 and milesBandFormat both hold level_band_miles, just as stringM0 and
     * distanceBandFormat both hold level_band_km.
     */
    public static final int stringN0 = R.string.level_band_miles;
    public static final int countDetailMax = R.string.level_count_max;
    public static final int countFormattedLabel = R.string.level_count_formatted;
    public static final int countLastLabel = R.string.level_count_last;
    /**
     * The image fields resolve to the steps resources: max, formatted and suffix.
     */
    public static final int imageDetailMax = R.string.level_steps_max;
    public static final int imageFormattedLabel = R.string.level_steps_formatted;
    public static final int imageFormattedSuffix = R.string.level_steps_suffix;
    public static final int milesBandFormat = R.string.level_band_miles;
    public static final int distanceBandFormat = R.string.level_band_km;
    public static final int stringM0 = R.string.level_band_km;
    /**
     * Every quantity field, and singleCountFallback, resolves to a days resource.
     */
    public static final int quantityLabelFormat = R.string.level_days_label;
    public static final int quantityDetailMax = R.string.level_days_max;
    public static final int quantityFormattedLabel = R.string.level_days_formatted;
    public static final int singleCountFallback = R.string.level_days_single;
    public static final int storedWeightSuffix = R.string.level_stored_weight;
    public static final int storedNoWeightSuffix = R.string.level_stored_no_weight;
    public static final int storedFormattedLabel = R.string.level_stored_formatted;
    /**
     * unavailableLabel reads the locked string and availableLabel reads the unlocked one.
     */
    public static final int unavailableLabel = R.string.level_locked;
    public static final int availableLabel = R.string.level_unlocked;
    public static final int percentValueText = R.string.level_percent_value;
    public static final int valueText = R.string.level_value;
    public static final int stringN = R.string.level_number;
    /**
     * stringO through stringV2 are the eight named steps resources, starter to globetrotter, in
     * declaration order.
     */
    public static final int stringO = R.string.level_steps_starter;
    public static final int stringP = R.string.level_steps_walker;
    public static final int stringQ = R.string.level_steps_strider;
    public static final int stringR = R.string.level_steps_trekker;
    public static final int stringS2 = R.string.level_steps_hiker;
    public static final int stringT2 = R.string.level_steps_roamer;
    public static final int stringU2 = R.string.level_steps_explorer;
    public static final int stringV2 = R.string.level_steps_globetrotter;
    /**
     * stringD through stringK0 are the six tier resources, beginner to diamond.
     */
    public static final int stringD = R.string.level_tier_beginner;
    public static final int stringBigF = R.string.level_tier_bronze;
    public static final int stringX2 = R.string.level_tier_silver;
    public static final int stringBigQ = R.string.level_tier_gold;
    public static final int stringBigR = R.string.level_tier_platinum;
    public static final int stringK0 = R.string.level_tier_diamond;

    /**
     * The class holds only static fields, and the private constructor keeps callers from making
     * instances.
     */
    private StringIds() {
    }
}
