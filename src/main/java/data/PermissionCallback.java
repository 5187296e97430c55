/*
 * Holds the guide dialog's three texts as final fields filled once from a Builder: builder()
 * returns a fresh Builder, its setters return the Builder itself so calls chain, and build()
 * copies the current texts into a new object. A text that was never set stays null.
 */
package data;

/**
 * The texts of the dialog that offers the guide: title and the two buttons.
 */
public class PermissionCallback {
    public final String title;
    public final String confirmText;
    public final String cancelText;

    /**
     * Private, so instances come only from Builder.build().
     */
    private PermissionCallback(Builder builder) {
        title = builder.title;
        confirmText = builder.confirmText;
        cancelText = builder.cancelText;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String title;
        private String confirmText;
        private String cancelText;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setConfirmText(String confirmText) {
            this.confirmText = confirmText;
            return this;
        }

        public Builder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public PermissionCallback build() {
            return new PermissionCallback(this);
        }
    }
}
