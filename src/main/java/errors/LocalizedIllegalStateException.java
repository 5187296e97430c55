/*
 * Counterpart of the localized argument exception for illegal states. The pattern and arguments
 * live in an ExceptionContext, and both message getters delegate to it.
 */
package errors;

import localization.ErrorMessages;
import localization.ExceptionContext;
import localization.Localizable;

public class LocalizedIllegalStateException extends IllegalStateException {
    private static final long serialVersionUID = -6024911025449780478L;
    private final ExceptionContext context = new ExceptionContext(this);

    public LocalizedIllegalStateException() {
        // With no arguments, falls back to the generic illegal-state message with an empty
        // argument list.
        this(ErrorMessages.ILLEGAL_STATE);
    }

    public LocalizedIllegalStateException(Localizable specific, Object... arguments) {
        context.init(specific, arguments);
    }

    @Override
    public String getLocalizedMessage() {
        return context.getLocalizedMessage();
    }

    @Override
    public String getMessage() {
        return context.getMessage();
    }
}
