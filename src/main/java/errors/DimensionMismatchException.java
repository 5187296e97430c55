/*
 * Signals that a size differs from the expected one. The wrong size is passed on as the checked
 * number and the expected size as a further message argument.
 */
package errors;

import localization.ErrorMessages;
import localization.Localizable;

public class DimensionMismatchException extends NumberArgumentException {
    private static final long serialVersionUID = -8415396756375798143L;
    private final int dimension;

    public DimensionMismatchException(int wrong, int expected) {
        // The two-argument form always uses the simple mismatch message.
        this(ErrorMessages.DIMENSIONS_MISMATCH_SIMPLE, wrong, expected);
    }

    public DimensionMismatchException(Localizable localizable, final int wrong, final int expected) {
        super(localizable, wrong, expected);
        this.dimension = expected;
    }
}
