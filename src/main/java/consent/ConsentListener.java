/*
 * Callbacks that ConsentManager fires while loading, showing and dismissing the consent form.
 */
package consent;

public interface ConsentListener {
  void onFormRequested();
  void onFormLoaded();
  void onError(String error);
  void onDismissed(int status);
}
