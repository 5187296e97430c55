/*
 * An IllegalArgumentException whose text is built from a Localizable pattern and its arguments,
 * kept in an ExceptionContext instead of the superclass message.
 */
package errors;

import localization.ExceptionContext;
import localization.Localizable;

public class LocalizedIllegalArgumentException extends IllegalArgumentException {
    private static final long serialVersionUID = -6024911025449780478L;
    /**
     * Field initializers run before the constructor body, so init always finds the context already
     * built.
     */
    private final ExceptionContext context = new ExceptionContext(this);

    public LocalizedIllegalArgumentException(Localizable specific, Object... arguments) {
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
