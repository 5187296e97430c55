/*
 * Decides which ConsentStatus values let ConsentManager go on to load a consent form: c always, d
 * and e only when their flags are set, anything else never. The builder has no setters, so both
 * flags stay false.
 */
package consent;

public final class ConsentOptions {

  private final boolean personalizedAllowed;
  private final boolean nonPersonalizedAllowed;

  private ConsentOptions(final OptionsBuilder builder) {
    this.personalizedAllowed = builder.personalizedAllowed;
    this.nonPersonalizedAllowed = builder.nonPersonalizedAllowed;
  }

  public boolean isAllowed(final ConsentStatus status) {
    return switch (status) {
      case c -> true;
      case d -> this.nonPersonalizedAllowed;
      case e -> this.personalizedAllowed;
      default -> false;
    };
  }

  public static final class OptionsBuilder {

    private boolean personalizedAllowed;
    private boolean nonPersonalizedAllowed;

    public ConsentOptions build() {
      return new ConsentOptions(this);
    }
  }
}
