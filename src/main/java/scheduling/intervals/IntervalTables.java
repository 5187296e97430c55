/*
 * Holds fixed lookup tables for progress levels: ascending threshold arrays, plus arrays that give
 * each threshold index a tier, a badge, a resource id or a label, and a few segment counts derived
 * from array lengths. Arrays read together share an index and a length, such as the 18 entries of
 * spareB, levelMap and spareG, or the 26 of spareE, spareF, levelTable, bandTable and
 * milesBandTable. Everything is filled when the class loads, and only weights and the four
 * timestamp arrays can be reassigned.
 */
package scheduling.intervals;

import app.progress.ResourceIds;
import app.progress.StringIds;
import app.progress.UnitLabelIds;

import app.base.StringDecoder;
import steptracker.stepcounter.pedometer.R;

public class IntervalTables {
    /**
     * These labels are resolved once, during class initialisation, by StringDecoder.decode, so any
     * failure there surfaces as a class-initialisation error on first use of IntervalTables.
     */
    public static final String labelA = StringDecoder.decode("", "");
    public static final String labelB = StringDecoder.decode("", "");
    public static final String labelC = StringDecoder.decode("", "");
    public static final String labelD = StringDecoder.decode("", "");
    public static final String labelE = StringDecoder.decode("", "");
    public static final String labelF = StringDecoder.decode("", "");
    public static final String labelG = StringDecoder.decode("", "");
    public static final String labelH = StringDecoder.decode("", "");
    public static final String labelI = StringDecoder.decode("", "");
    // Steps in one day: the daily step levels (ImageOptions).
    public static final int[] spareA = {3000, 5000, 7000, 10000, 15000, 20000, 30000, 40000};
    // Steps of all stored days: the total step levels (StoredFloatOptions); level 0 is the start.
    public static final int[] spareB = {0, 10000, 20000, 50000, 100000, 200000, 300000, 500000, 750000, 1000000, 1500000, 2000000, 3000000, 4000000, 5000000, 6000000, 8000000, 10000000};
    /**
     * Ascending day counts with 7 entries, the same length as stepTable and stepCodes.
     */
    public static final int[] intervalDays = {7, 14, 30, 60, 100, 180, 365};
    // Days the goal was reached (CountOptions), stored as the same numbers (spareD).
    public static final int[] spareC = {1, 3, 7, 14, 30, 60, 100, 200};
    /**
     * spareC and spareD are two separate array objects, so a change to one must be made to the
     * other by hand; final fixes only the reference, and any caller can still overwrite elements.
     */
    public static final int[] spareD = {1, 3, 7, 14, 30, 60, 100, 200};
    // Distance walked in km (PairedOptions) and in miles (MilesOptions).
    public static final int[] spareE = {1, 2, 5, 10, 15, 21, 30, 42, 50, 75, 100, 150, 200, 300, 400, 500, 750, 1000, 1500, 2000, 2500, 3000, 4000, 5000, 7500, 10000};
    /**
     * Ascending values with the same 26-entry length as spareE, so both can be walked with one
     * level index.
     */
    public static final int[] spareF = {1, 2, 3, 6, 10, 13, 20, 26, 30, 50, 60, 100, 120, 200, 250, 300, 500, 600, 1000, 1200, 1500, 2000, 2500, 3000, 5000, 6000};
    /**
     * Maps a spareB level index to a tier from 0 to 3: indices 0 to 2 give 0, 3 to 8 give 1, 9 to
     * 16 give 2 and 17 gives 3, so a level of 500000 (index 7) is tier 1.
     */
    public static final int[] levelMap = {0, 0, 0, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 3};
    // Badges of the total step levels, one a level.
    public static final int[] spareG = {R.drawable.vector_ic_badge_unknown, R.drawable.vector_ic_badge_1, R.drawable.vector_ic_badge_2, R.drawable.vector_ic_badge_3, R.drawable.vector_ic_badge_4, R.drawable.vector_ic_badge_5, R.drawable.vector_ic_badge_6, R.drawable.vector_ic_badge_1, R.drawable.vector_ic_badge_2, R.drawable.vector_ic_badge_3, R.drawable.vector_ic_badge_4, R.drawable.vector_ic_badge_5, R.drawable.vector_ic_badge_6, R.drawable.vector_ic_badge_1, R.drawable.vector_ic_badge_2, R.drawable.vector_ic_badge_3, R.drawable.vector_ic_badge_4, R.drawable.vector_ic_badge_5};
    public static final int defaultCount = StringIds.stringN;
    /**
     * Shared mutable state, 18 entries like spareB and all 0.0 until some caller writes them; the
     * array is not final and can be replaced.
     */
    public static float[] weights = new float[18];
    /**
     * The four timestamp arrays start as null, so readers must check for null before indexing.
     */
    public static long[] timestampsA = null;
    public static long[] timestampsB = null;
    public static long[] timestampsC = null;
    public static long[] timestampsD = null;
    /**
     * Tier map for the 8-entry tables: indices 0 to 2 give 0, 3 to 5 give 1, 6 gives 2 and 7 gives
     * 3.
     */
    public static final int[] shortLevelMap = {0, 0, 0, 1, 1, 1, 2, 3};
    /**
     * Has 8 ids, matching secondGroupIds, spareA, spareC and spareD in length.
     */
    public static final int[] firstGroupIds = {ResourceIds.resLowerO1, ResourceIds.resLowerP1, ResourceIds.resLowerQ1, ResourceIds.resLowerR1, ResourceIds.resLowerS1, ResourceIds.resLowerT1, ResourceIds.resLowerU1, ResourceIds.resLowerV1};
    public static final int[] secondGroupIds = {StringIds.stringO, StringIds.stringP, StringIds.stringQ, StringIds.stringR, StringIds.stringS2, StringIds.stringT2, StringIds.stringU2, StringIds.stringV2};
    public static final int[] firstGroupSteps = {ResourceIds.resLowerA, ResourceIds.resLowerM1, ResourceIds.resLowerN1, ResourceIds.resLowerB};
    // Segments needed to cover the ids when neighbouring segments share one step
    public static final int firstGroupSegments = (firstGroupIds.length + firstGroupSteps.length - 2) / (firstGroupSteps.length - 1);
    /**
     * Has 19 entries with tiers 0 to 3: three 0s, five 1s, ten 2s and one 3.
     */
    public static final int[] groupEntries = {0, 0, 0, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 3};
    public static final int[] emptyEntries = {};
    public static final int entryStart = UnitLabelIds.unitLabelF;
    public static final int[] groupCodes = {ResourceIds.resLowerC, ResourceIds.resLowerD, ResourceIds.resLowerE, ResourceIds.resLowerF, ResourceIds.resLowerG, ResourceIds.resLowerH};
    /**
     * Because emptyEntries has no elements this works out to (0 + 6 - 2) / 5 = 4 / 5 = 0 by
     * integer division.
     */
    public static final int groupSegments = (emptyEntries.length + groupCodes.length - 2) / (groupCodes.length - 1);
    /**
     * Tier per index of the 7-entry tables: indices 0 to 2 give 1, 3 to 5 give 2 and 6 gives 3.
     */
    public static final int[] stepTable = {1, 1, 1, 2, 2, 2, 3};
    public static final int[] stepCodes = {ResourceIds.resD, ResourceIds.resE, ResourceIds.resF, ResourceIds.resG, ResourceIds.resH, ResourceIds.resI, ResourceIds.resJ};
    /**
     * Holds the same value as entryStart, so the range they bound spans a single value.
     */
    public static final int entryEnd = entryStart;
    public static final int[] stepTotal = {ResourceIds.resLowerA, ResourceIds.resB, ResourceIds.resC, ResourceIds.resLowerB};
    /**
     * With 7 codes and 4 totals this is (7 + 4 - 2) / (4 - 1) = 9 / 3 = 3.
     */
    public static final int stepSegments = (stepCodes.length + stepTotal.length - 2) / (stepTotal.length - 1);
    /**
     * Maps a 26-entry distance index to a tier from 0 to 5: indices 0 to 2 give 0, 3 to 8 give 1,
     * 9 to 18 give 2, 19 to 22 give 3, 23 and 24 give 4 and 25 gives 5.
     */
    public static final int[] levelTable = {0, 0, 0, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 3, 3, 3, 3, 4, 4, 5};
    public static final int[] emptyLevels = {};
    public static final int[] emptyBands = {};
    /**
     * Matches milesBandTable entry for entry except at indices 4 and 12, where this table holds
     * stringM0 and the miles table holds stringN0.
     */
    public static final int[] bandTable = {StringIds.stringF, StringIds.stringH, StringIds.stringI, StringIds.stringJ, StringIds.stringM0, StringIds.stringT, StringIds.stringK, StringIds.stringF0, StringIds.stringV, StringIds.stringL, StringIds.stringH0, StringIds.stringY, StringIds.stringM0, StringIds.stringB0, StringIds.stringC0, StringIds.stringE0, StringIds.stringA0, StringIds.stringS, StringIds.stringM, StringIds.stringG, StringIds.stringZ, StringIds.stringX, StringIds.stringG0, StringIds.stringW, StringIds.stringU, StringIds.stringD0};
    public static final int[] milesBandTable = {StringIds.stringF, StringIds.stringH, StringIds.stringI, StringIds.stringJ, StringIds.stringN0, StringIds.stringT, StringIds.stringK, StringIds.stringF0, StringIds.stringV, StringIds.stringL, StringIds.stringH0, StringIds.stringY, StringIds.stringN0, StringIds.stringB0, StringIds.stringC0, StringIds.stringE0, StringIds.stringA0, StringIds.stringS, StringIds.stringM, StringIds.stringG, StringIds.stringZ, StringIds.stringX, StringIds.stringG0, StringIds.stringW, StringIds.stringU, StringIds.stringD0};
    /**
     * Has 10 resource ids, a length no other table here shares.
     */
    public static final int[] codeTable = {ResourceIds.resK, ResourceIds.resL, ResourceIds.resM, ResourceIds.resN, ResourceIds.resO, ResourceIds.resP, ResourceIds.resQ, ResourceIds.resR, ResourceIds.resS, ResourceIds.resT};
    public static final int[] indexTable = {StringIds.stringD, StringIds.stringBigF, StringIds.stringX2, StringIds.stringBigQ, StringIds.stringBigR, StringIds.stringK0};
    /**
     * As with the single labels, these arrays are built once when the class loads, and their
     * elements can still be overwritten at run time.
     */
    public static final String[] labelsA = {StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", "")};
    public static final String[] labelsB = {StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", "")};
    public static final String[] labelsC = {StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", "")};
    public static final String[] labelsD = {StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", "")};
}
