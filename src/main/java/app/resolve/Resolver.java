/*
 * Declares one no-argument method that supplies an UpdateFlowController to callers.
 */
package app.resolve;

import app.update.UpdateFlowController;

public interface Resolver  {
    UpdateFlowController resolve();
}
