package app.ids;

public final class StringIds {
    public static final int stringId1 = 2131755010;
}
