package advertising;

/** The daily workouts' full-screen ad manager, under the name the purchase flow uses. */
public class AdManager extends ads.AdManager {
}
