/*
 * Keeps one lazily built Play Billing client that every request shares, and runs each request as a
 * ConnectionCallback once that client is ready. Public methods wrap their work in a callback and
 * pass it to ensureConnected, which runs it at once, queues it behind a connection already in
 * progress, or starts a new connection; the setup result then drains the queue with success or
 * error. Purchases pushed by the library or found by a purchase query go through handlePurchase
 * for acknowledgement. recordMessage collects all diagnostic text, and purchaseListener is the
 * single app listener for purchase updates.
 */
package billing3;

import billing1.BillingEventListener;
import billing1.ConnectionCallback;
import billing1.ConsumeResultCallback;
import billing1.ProductQueryCallback;
import billing1.PurchaseCallback;

import billing2.PurchaseStore;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesUpdatedListener;

import app.base.StringDecoder;

import ads.policy.AnalyticsLogger;
import ads.policy.DigestHelper;
import ads.tracking.CrashReporter;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PendingPurchasesParams;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BillingManager {
  /**
   * Key under which recordMessage stores each message in PurchaseStore.
   */
  public static final String storageKey = StringDecoder.decode("", "");
  public static final String tag = StringDecoder.decode("", "");
  public static final String logTag = StringDecoder.decode("", "");
  public static int connectionState = 1;
  /**
   * Created on the first getInstance call and reset by endConnection.
   */
  private static BillingManager instance;
  /**
   * Non-null only after a successful setup. It is cleared on disconnect, on failed setup or by
   * endConnection, which makes the next request reconnect.
   */
  private BillingClient billingClient;
  /**
   * Callbacks waiting on the current connection attempt. They are called in insertion order and
   * then cleared by completePendingCallbacks or failPendingCallbacks.
   */
  private ArrayList<ConnectionCallback> pendingCallbacks = new ArrayList();
  /**
   * True while startConnection is in flight, so concurrent requests queue instead of building a
   * second client.
   */
  private boolean connecting = false;
  /**
   * Receives purchase updates and failures from the client's update listener. setPurchaseListener
   * sets it after connection, and launchBillingFlow sets it at once.
   */
  private BillingEventListener purchaseListener;

  private BillingManager() {
  }

  /**
   * Null or empty messages are dropped; others go both to the crash reporter log and to
   * PurchaseStore under storageKey.
   */
  final void recordMessage(Context context, String message) {
    if (!TextUtils.isEmpty(message)) {
      CrashReporter.getInstance().logMessage(context, message);
      PurchaseStore.getInstance().logEvent(context, storageKey, message);
    }
  }

  /**
   * Synchronized so that two first callers cannot each create an instance.
   */
  public static synchronized BillingManager getInstance() {
    if (instance == null) {
      instance = new BillingManager();
    }

    return instance;
  }

  /**
   * Maps a response code to its text for error messages. The codes follow the library's
   * BillingResponseCode values, and any code not listed, such as 9, yields an empty string.
   */
  public static String getResponseMessage(int responseCode) {
    switch(responseCode) {
      case -3:
        return StringDecoder.decode("", "");
      case -2:
        return StringDecoder.decode("", "");
      case -1:
        return StringDecoder.decode("", "");
      case 0:
        return StringDecoder.decode("", "");
      case 1:
        return StringDecoder.decode("", "");
      case 2:
        return StringDecoder.decode("", "");
      case 3:
        return StringDecoder.decode("", "");
      case 4:
        return StringDecoder.decode("", "");
      case 5:
        return StringDecoder.decode("", "");
      case 6:
        return StringDecoder.decode("", "");
      case 7:
        return StringDecoder.decode("", "");
      case 8:
        return StringDecoder.decode("", "");
      case 12:
        return StringDecoder.decode("", "");
      default:
        return "";
    }
  }

  /**
   * There are three cases: a ready client runs the callback at once on the calling thread, an
   * attempt in progress queues it, and otherwise a new client is built with the callback queued
   * first. Example: two requests arrive before setup finishes. The first starts the connection and
   * both wait in pendingCallbacks; on success both get onConnected in arrival order, and on
   * failure both get onError with the same message.
   */
  private synchronized void ensureConnected(Context context, ConnectionCallback callback) {
    Context appContext = context.getApplicationContext();
    CrashReporter.getInstance().logMessage(appContext, StringDecoder.decode("", ""));
    if (this.billingClient != null) {
      CrashReporter.getInstance().logMessage(appContext, StringDecoder.decode("", ""));
      if (callback != null) {
        callback.onConnected(this.billingClient);
      }

    } else if (this.connecting) {
      this.pendingCallbacks.add(callback);
    } else {
      // Set before startConnection so that a request arriving during setup takes the queueing
      // branch.
      this.connecting = true;
      this.pendingCallbacks.add(callback);
      CrashReporter.getInstance().logMessage(appContext, StringDecoder.decode("", ""));
      // Handles purchases the library pushes, for example when a billing flow finishes.
      PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
          // On OK, each purchase first goes to handlePurchase for acknowledgement, then the app
          // listener is told, then analytics are logged. A null list skips the per-purchase steps
          // but still reaches the listener.
          if (billingResult != null && billingResult.getResponseCode() == 0) {
            BillingManager.this.recordMessage(appContext, StringDecoder.decode("", ""));
            if (purchases != null) {
              Iterator iterator = purchases.iterator();

              while(iterator.hasNext()) {
                Purchase purchase = (Purchase)iterator.next();
                BillingManager.this.handlePurchase(appContext, purchase);
              }
            }

            if (BillingManager.this.purchaseListener != null) {
              BillingManager.this.purchaseListener.onPurchasesUpdated(purchases);
            }

            if (purchases != null && purchases.size() > 0) {
              Iterator iterator = purchases.iterator();

              while(iterator.hasNext()) {
                Purchase purchase = (Purchase)iterator.next();
                logPurchaseEvent(appContext, purchase);
              }
            }
          } else {
            // The failure text is a prefix plus either a suffix for a null result or the code and
            // its text; for example, code 1 appends 1, a separator and getResponseMessage(1).
            String msg = StringDecoder.decode("", "");
            if (billingResult == null) {
              msg = msg + StringDecoder.decode("", "");
            } else {
              msg = msg + billingResult.getResponseCode() + StringDecoder.decode("", "") + BillingManager.getResponseMessage(billingResult.getResponseCode());
            }

            BillingManager.this.recordMessage(appContext, msg);
            if (BillingManager.this.purchaseListener != null) {
              BillingManager.this.purchaseListener.onPurchaseFailed(msg);
            }
          }

        }
      };
      // Pending purchases are enabled for one-time products, so updates may carry pending
      // purchases, which AcknowledgeCallback skips.
      BillingClient client = BillingClient.newBuilder(appContext).setListener(purchasesUpdatedListener).enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()).build();
      client.startConnection(new BillingClientStateListener() {
        @Override
        public void onBillingServiceDisconnected() {
          // Dropping the client here makes the next ensureConnected start a fresh connection
          // instead of reusing a dead one.
          BillingManager.this.billingClient = null;
          BillingManager.this.connecting = false;
          CrashReporter.getInstance().logMessage(appContext, StringDecoder.decode("", ""));
        }

        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
          // Cleared first in both branches so that later requests stop queueing behind this
          // attempt.
          BillingManager.this.connecting = false;
          if (billingResult != null && billingResult.getResponseCode() == 0) {
            BillingManager.this.recordMessage(appContext, StringDecoder.decode("", ""));
            // The client is stored before the queue drains, so callbacks that start new requests
            // find it ready and run directly.
            BillingManager.this.billingClient = client;
            BillingManager.this.completePendingCallbacks(BillingManager.this.billingClient);
          } else {
            String errorMsg = StringDecoder.decode("", "");
            if (billingResult == null) {
              errorMsg = errorMsg + StringDecoder.decode("", "");
            } else {
              errorMsg = errorMsg + billingResult.getResponseCode() + StringDecoder.decode("", "") + BillingManager.getResponseMessage(billingResult.getResponseCode());
            }

            BillingManager.this.recordMessage(appContext, errorMsg);
            BillingManager.this.billingClient = null;
            BillingManager.this.failPendingCallbacks(errorMsg);
          }

        }
      });
    }

  }

  /**
   * Tells every queued callback that setup failed, then empties the queue so that none is called
   * twice.
   */
  private synchronized void failPendingCallbacks(String errorMessage) {
    if (this.pendingCallbacks != null) {
      Iterator iterator = this.pendingCallbacks.iterator();

      while(iterator.hasNext()) {
        ConnectionCallback callback = (ConnectionCallback)iterator.next();
        callback.onError(errorMessage);
      }

      this.pendingCallbacks.clear();
    }

  }

  /**
   * Hands the connected client to every queued callback in order, then empties the queue.
   */
  private synchronized void completePendingCallbacks(BillingClient client) {
    if (this.pendingCallbacks != null) {
      Iterator iterator = this.pendingCallbacks.iterator();

      while(iterator.hasNext()) {
        ConnectionCallback callback = (ConnectionCallback)iterator.next();
        callback.onConnected(client);
      }

      this.pendingCallbacks.clear();
    }

  }

  // Reports the purchase to analytics with a digest of its token instead of the token itself.
  static void logPurchaseEvent(Context context, Purchase purchase) {
    // Any exception while building or sending the event goes to the crash reporter instead of
    // propagating into the purchase handling.
    try {
      if (purchase.getPurchaseToken().isEmpty()) {
        return;
      }

      Bundle value = new Bundle();
      value.putString(StringDecoder.decode("", ""), (new DigestHelper()).digestHex(purchase.getPurchaseToken()));
      List<String> prds = purchase.getProducts();
      if (prds != null && prds.size() > 0) {
        // The first product id goes under the base key, and later ones go under that key with
        // their index appended; for products a, b and c the keys are base, base+1 and base+2.
        for(int i = 0; i < prds.size(); ++i) {
          if (i == 0) {
            value.putString(StringDecoder.decode("", ""), prds.get(i));
          } else {
            value.putString(StringDecoder.decode("", "") + i, prds.get(i));
          }
        }
      }

      AnalyticsLogger.logEvent(context, StringDecoder.decode("", ""), value);
    } catch (Throwable throwable) {
      CrashReporter.getInstance().logException(context, throwable);
    }

  }

  /**
   * Called for each purchase from library updates and from purchase queries; the acknowledgement
   * itself runs in AcknowledgeCallback after connection.
   */
  public synchronized void handlePurchase(Context context, Purchase purchase) {
    Context appContext = context.getApplicationContext();
    this.recordMessage(appContext, StringDecoder.decode("", ""));
    this.ensureConnected(appContext, new AcknowledgeCallback(this, purchase, appContext));
  }

  /**
   * ConsumeCallback does the consuming and reports to the given callback.
   */
  public synchronized void consumePurchase(Context context, Purchase purchase, ConsumeResultCallback callback) {
    Context appContext = context.getApplicationContext();
    this.recordMessage(appContext, StringDecoder.decode("", ""));
    this.ensureConnected(appContext, new ConsumeCallback(this, purchase, appContext, callback));
  }

  /**
   * Acts only when a client exists. It then closes the client and drops the singleton, so the next
   * getInstance builds a new manager with an empty queue.
   */
  public synchronized void endConnection() {
    if (this.billingClient != null) {
      this.billingClient.endConnection();
      this.billingClient = null;
      instance = null;
    }

  }

  /**
   * Results arrive through QueryPurchasesCallback, which chains two purchase queries.
   */
  public synchronized void queryPurchases(Context context, PurchaseCallback callback) {
    Context appContext = context.getApplicationContext();
    this.recordMessage(appContext, StringDecoder.decode("", ""));
    this.ensureConnected(appContext, new QueryPurchasesCallback(this, appContext, callback));
  }

  public synchronized void queryProductDetails(Context context, String productId, String billingClientProductType, ProductQueryCallback callback) {
    List<String> productIds = new ArrayList();
    productIds.add(productId);
    this.queryProductDetailsForIds(context, productIds, billingClientProductType, callback);
  }

  /**
   * QueryProductDetailsCallback applies the one type string to every id in the list.
   */
  public synchronized void queryProductDetailsForIds(Context context, List<String> productIds, String billingClientProductType, ProductQueryCallback callback) {
    Context appContext = context.getApplicationContext();
    this.recordMessage(appContext, StringDecoder.decode("", ""));
    this.ensureConnected(appContext, new QueryProductDetailsCallback(this, productIds, billingClientProductType, appContext, callback));
  }

  /**
   * The listener is installed only when the connection succeeds. If setup fails it is never set,
   * and the error is ignored.
   */
  public synchronized void setPurchaseListener(final Context context, final BillingEventListener listener) {
    Context appContext = context.getApplicationContext();
    this.recordMessage(appContext, StringDecoder.decode("", ""));
    this.ensureConnected(appContext, new ConnectionCallback() {
      @Override
      public void onConnected(BillingClient client) {
        BillingManager.this.purchaseListener = listener;
      }

      @Override
      public void onError(String error) {
      }
    });
  }

  public synchronized void launchBillingFlow(final Activity activity, final ArrayList<BillingFlowParams.ProductDetailsParams> productList, final BillingFlowParams.SubscriptionUpdateParams updateParamsOperationInfo, final BillingEventListener listener, final String accountId, final String profileId) {
    final Context appContext = activity.getApplicationContext();
    this.recordMessage(appContext, StringDecoder.decode("", ""));
    // Set before connecting, so updates from this flow reach this listener even though the flow
    // starts later.
    this.purchaseListener = listener;
    this.ensureConnected(appContext, new ConnectionCallback() {
      @Override
      public void onConnected(BillingClient client) {
        if (client != null) {
          BillingFlowParams.Builder buildParamsBuilder = BillingFlowParams.newBuilder();
          buildParamsBuilder.setProductDetailsParamsList(productList);

          try {
            // The account id is accountId, a separator, the app's first install time, another
            // separator and its version code. An empty accountId leaves it unset.
            if (!accountId.isEmpty()) {
              PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
              StringBuilder sb = new StringBuilder();
              sb.append(accountId).append(StringDecoder.decode("", "")).append(packageInfo.firstInstallTime).append(StringDecoder.decode("", "")).append(packageInfo.versionCode);
              buildParamsBuilder.setObfuscatedAccountId(sb.toString());
            }
          } catch (Throwable throwable) {
            // Any failure above, including a failed package lookup, only prints the stack trace,
            // and the flow launches without the account id.
            throwable.printStackTrace();
          }

          if (!profileId.isEmpty()) {
            buildParamsBuilder.setObfuscatedProfileId(profileId);
          }

          if (updateParamsOperationInfo != null) {
            buildParamsBuilder.setSubscriptionUpdateParams(updateParamsOperationInfo);
          }

          // This result only says whether the flow started; the purchase outcome arrives later
          // through the purchases-updated listener.
          BillingResult billingResult = client.launchBillingFlow(activity, buildParamsBuilder.build());
          int responseCode = billingResult.getResponseCode();
          if (responseCode == 0) {
            BillingManager.this.recordMessage(appContext, StringDecoder.decode("", ""));
          } else {
            String errorMsg = StringDecoder.decode("", "") + responseCode + StringDecoder.decode("", "") + BillingManager.getResponseMessage(responseCode);
            BillingManager.this.recordMessage(appContext, errorMsg);
            listener.onPurchaseFailed(errorMsg);
          }
        } else {
          String errorMsg = StringDecoder.decode("", "");
          listener.onConnectionFailed(errorMsg);
          BillingManager.this.recordMessage(appContext, errorMsg);
        }

      }

      @Override
      public void onError(String error) {
        // Setup failures from ensureConnected reach the caller as connection failures.
        listener.onConnectionFailed(error);
      }
    });
  }
}
