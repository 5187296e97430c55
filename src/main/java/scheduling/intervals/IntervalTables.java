package scheduling.intervals;

import app.progress.ResourceIds;
import app.progress.StringIds;
import app.progress.UnitLabelIds;

import app.base.StringDecoder;

public class IntervalTables {
    public static final String labelA = StringDecoder.decode("", "");
    public static final String labelB = StringDecoder.decode("", "");
    public static final String labelC = StringDecoder.decode("", "");
    public static final String labelD = StringDecoder.decode("", "");
    public static final String labelE = StringDecoder.decode("", "");
    public static final String labelF = StringDecoder.decode("", "");
    public static final String labelG = StringDecoder.decode("", "");
    public static final String labelH = StringDecoder.decode("", "");
    public static final String labelI = StringDecoder.decode("", "");
    public static final int[] spareA = {};
    public static final int[] spareB = {};
    public static final int[] intervalDays = {7, 14, 30, 60, 100, 180, 365};
    public static final int[] spareC = {};
    public static final int[] spareD = {};
    public static final int[] spareE = {};
    public static final int[] spareF = {};
    public static final int[] levelMap = {0, 0, 0, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 3};
    public static final int[] spareG = {};
    public static final int defaultCount = StringIds.stringN;
    public static float[] weights = new float[18];
    public static long[] timestampsA = null;
    public static long[] timestampsB = null;
    public static long[] timestampsC = null;
    public static long[] timestampsD = null;
    public static final int[] shortLevelMap = {0, 0, 0, 1, 1, 1, 2, 3};
    public static final int[] firstGroupIds = {ResourceIds.resLowerO1, ResourceIds.resLowerP1, ResourceIds.resLowerQ1, ResourceIds.resLowerR1, ResourceIds.resLowerS1, ResourceIds.resLowerT1, ResourceIds.resLowerU1, ResourceIds.resLowerV1};
    public static final int[] secondGroupIds = {StringIds.stringO, StringIds.stringP, StringIds.stringQ, StringIds.stringR, StringIds.stringS2, StringIds.stringT2, StringIds.stringU2, StringIds.stringV2};
    public static final int[] firstGroupSteps = {ResourceIds.resLowerA, ResourceIds.resLowerM1, ResourceIds.resLowerN1, ResourceIds.resLowerB};
    // Segments needed to cover the ids when neighbouring segments share one step
    public static final int firstGroupSegments = (firstGroupIds.length + firstGroupSteps.length - 2) / (firstGroupSteps.length - 1);
    public static final int[] groupEntries = {0, 0, 0, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 3};
    public static final int[] emptyEntries = {};
    public static final int entryStart = UnitLabelIds.unitLabelF;
    public static final int[] groupCodes = {ResourceIds.resLowerC, ResourceIds.resLowerD, ResourceIds.resLowerE, ResourceIds.resLowerF, ResourceIds.resLowerG, ResourceIds.resLowerH};
    public static final int groupSegments = (emptyEntries.length + groupCodes.length - 2) / (groupCodes.length - 1);
    public static final int[] stepTable = {1, 1, 1, 2, 2, 2, 3};
    public static final int[] stepCodes = {ResourceIds.resD, ResourceIds.resE, ResourceIds.resF, ResourceIds.resG, ResourceIds.resH, ResourceIds.resI, ResourceIds.resJ};
    public static final int entryEnd = entryStart;
    public static final int[] stepTotal = {ResourceIds.resLowerA, ResourceIds.resB, ResourceIds.resC, ResourceIds.resLowerB};
    public static final int stepSegments = (stepCodes.length + stepTotal.length - 2) / (stepTotal.length - 1);
    public static final int[] levelTable = {0, 0, 0, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 3, 3, 3, 3, 4, 4, 5};
    public static final int[] emptyLevels = {};
    public static final int[] emptyBands = {};
    public static final int[] bandTable = {StringIds.stringF, StringIds.stringH, StringIds.stringI, StringIds.stringJ, StringIds.stringM0, StringIds.stringT, StringIds.stringK, StringIds.stringF0, StringIds.stringV, StringIds.stringL, StringIds.stringH0, StringIds.stringY, StringIds.stringM0, StringIds.stringB0, StringIds.stringC0, StringIds.stringE0, StringIds.stringA0, StringIds.stringS, StringIds.stringM, StringIds.stringG, StringIds.stringZ, StringIds.stringX, StringIds.stringG0, StringIds.stringW, StringIds.stringU, StringIds.stringD0};
    public static final int[] milesBandTable = {StringIds.stringF, StringIds.stringH, StringIds.stringI, StringIds.stringJ, StringIds.stringN0, StringIds.stringT, StringIds.stringK, StringIds.stringF0, StringIds.stringV, StringIds.stringL, StringIds.stringH0, StringIds.stringY, StringIds.stringN0, StringIds.stringB0, StringIds.stringC0, StringIds.stringE0, StringIds.stringA0, StringIds.stringS, StringIds.stringM, StringIds.stringG, StringIds.stringZ, StringIds.stringX, StringIds.stringG0, StringIds.stringW, StringIds.stringU, StringIds.stringD0};
    public static final int[] codeTable = {ResourceIds.resK, ResourceIds.resL, ResourceIds.resM, ResourceIds.resN, ResourceIds.resO, ResourceIds.resP, ResourceIds.resQ, ResourceIds.resR, ResourceIds.resS, ResourceIds.resT};
    public static final int[] indexTable = {StringIds.stringD, StringIds.stringBigF, StringIds.stringX2, StringIds.stringBigQ, StringIds.stringBigR, StringIds.stringK0};
    public static final String[] labelsA = {StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", "")};
    public static final String[] labelsB = {StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", "")};
    public static final String[] labelsC = {StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", "")};
    public static final String[] labelsD = {StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", "")};
}
