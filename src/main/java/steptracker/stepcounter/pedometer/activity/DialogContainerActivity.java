package steptracker.stepcounter.pedometer.activity;

/**
 * The titleless container shown as a floating window: TitleLessContainerActivity starts it
 * instead of itself on large screens (its manifest entry gives it a dialog theme).
 */
public class DialogContainerActivity extends TitleLessContainerActivity {
}
