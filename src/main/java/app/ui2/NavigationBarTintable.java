package app.ui2;

/**
 * A screen that decides whether its navigation bar keeps a colour of its own under an
 * edge-to-edge window (see {@link EdgeToEdge#setNavigationBarColor(int)}).
 */
public interface NavigationBarTintable {

    boolean shouldTintNavigationBar();
}
