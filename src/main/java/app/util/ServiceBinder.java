package app.util;

import android.app.Service;
import android.os.Binder;

/**
 * Binder that hands out the bound service instance.
 *
 * @param <T> type of service
 */
public class ServiceBinder<T extends Service> extends Binder {
  private T service;

  public ServiceBinder(T service) {
    this.service = service;
  }

  public T getService() {
    return service;
  }
}
