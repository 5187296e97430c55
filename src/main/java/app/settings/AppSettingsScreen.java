package app.settings;

/** Marks the settings screens, whose page views analytics counts as settings actions. */
public interface AppSettingsScreen {
}
