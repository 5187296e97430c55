package app.ids;

public final class LayoutIds {
    public static final int layoutId1 = 2131427334;
    public static final int layoutId2 = 2131427356;
}
