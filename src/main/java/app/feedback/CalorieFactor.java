package app.feedback;

/**
 * The water cup sizes a drink is logged with: each cup type holds metricValue millilitres, or
 * imperialValue fluid ounces when the water unit is imperial.
 */
public enum CalorieFactor {
    CUP_100(100f, 4f),
    CUP_150(150f, 6f),
    CUP_200(200f, 8f),
    CUP_250(250f, 10f),
    CUP_300(300f, 12f),
    CUP_400(400f, 16f),
    CUP_500(500f, 20f);

    public final float metricValue;
    public final float imperialValue;

    CalorieFactor(float metricValue, float imperialValue) {
        this.metricValue = metricValue;
        this.imperialValue = imperialValue;
    }

    /** The cup of the given index; an index out of range gives the nearest cup. */
    public static CalorieFactor of(int type) {
        CalorieFactor[] values = values();
        return values[Math.max(0, Math.min(type, values.length - 1))];
    }
}
