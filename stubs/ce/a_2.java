package ce;

/* Stand-in for a class of the app maker's in-house ad and settings library (minified, not served): the members the main screen calls, with no ad service behind them. */
/** The ad targeting settings. */
public class a_2 {
    private static final a_2 instance = new a_2();
    private boolean female;

    public static a_2 d() {
        return instance;
    }

    public void s(boolean female) {
        this.female = female;
    }
}
