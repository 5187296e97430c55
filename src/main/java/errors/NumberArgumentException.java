/*
 * Base for argument errors about one number. The offending value is stored in a field and also
 * passed as the first message argument, ahead of any extra arguments.
 */
package errors;

import localization.Localizable;

public class NumberArgumentException extends LocalizedIllegalArgumentException {
    private static final long serialVersionUID = -7447085893598031110L;
    /** Zero constant. */
    protected static final Integer ZERO = 0;

    private final Number number;

    protected NumberArgumentException(Localizable specific, Number number, Object... arguments) {
        super(specific, number, arguments);
        this.number = number;
    }
}
