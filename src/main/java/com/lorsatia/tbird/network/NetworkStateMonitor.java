/*
 * Keeps a snapshot of the device's SIM, mobile network, Wi-Fi and tethering state in an AppStatus
 * object, and tells registered StatusListener callbacks when it changes. attach fetches the system
 * services, reads the hidden tethering regexes, runs the three update passes and builds a
 * NetworkContextReceiver. After that, broadcasts arrive through onIntent and queued messages
 * through dispatchMessage. Each update pass locks networkState, compares fresh readings with the
 * held values or with last-known values in the DataStore, writes back what changed, and reports
 * whether anything changed. SIM state is read before network state because the network pass
 * depends on the SIM's subscriber id, country and MCC. A Wi-Fi access point not yet known to be
 * public is probed over the network once per BSSID, and the result is saved on its stored record.
 */
package com.lorsatia.tbird.network;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lorsatia.tbird.IntentQueueComponent;
import com.lorsatia.tbird.NetworkContextReceiver;
import com.lorsatia.tbird.core.config.ProbeConfig;
import com.lorsatia.tbird.events.TrackerHost;
import com.lorsatia.tbird.events.store.DataStore;
import com.lorsatia.tbird.listeners.Callback;
import com.lorsatia.tbird.core.net.ReportKeys;
import com.lorsatia.tbird.core.net.ResponseCallback;
import com.lorsatia.tbird.tracking.BroadcastAction;
import com.lorsatia.tbird.util.ApiKeyLoader;
import com.lorsatia.tbird.core.util.IdentifierUtils;
import com.lorsatia.tbird.util.StringUtils;
import com.lorsatia.tbird.persistentStore.entity.CheckInReason;
import com.lorsatia.tbird.persistentStore.entity.MobileNetwork;
import com.lorsatia.tbird.persistentStore.entity.MobileSubscriber;
import com.lorsatia.tbird.persistentStore.entity.NetworkType;
import com.lorsatia.tbird.persistentStore.entity.WifiNetwork;
import com.lorsatia.tbird.stats.StatsEngine;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Process-wide singleton; the state fields below stay null until attach runs and are cleared again
 * by detach.
 */
public final class NetworkStateMonitor extends IntentQueueComponent {
   /**
    * Lazily created by getInstance.
    */
   private static NetworkStateMonitor instance;
   private NetworkContextReceiver contextReceiver;
   private ConnectivityManager connectivityManager;
   /**
    * Live snapshot shared by all update passes, which synchronize on this object.
    */
   public com.lorsatia.tbird.network.AppStatus networkState;
   /**
    * Operator record for the serving network's MCC/MNC, replaced only when a different record is
    * found.
    */
   public MobileNetwork networkOperatorRecord;
   /**
    * Subscriber record last matched by updateSimState; a change to it counts as a state change.
    */
   public MobileSubscriber simRecord;
   /**
    * Operator record for the SIM's own MCC/MNC; it is also attached to newly inserted subscribers.
    */
   public MobileNetwork simOperatorRecord;
   public WifiManager wifiManager;
   /**
    * Access point seen by the most recent Wi-Fi pass, or null when there is no BSSID;
    * updateWifiState compares against it to detect changes.
    */
   public WifiNetwork wifiAccessPoint;
   // access point whose public-access probe is still running
   WifiNetwork pendingWifiAccessPoint;
   private TelephonyManager telephonyManager;
   /**
    * Interface-name patterns for USB tethering, read once in attach; an empty array if the hidden
    * getter is unavailable.
    */
   private String[] usbTetherRegexes;
   private String[] wifiTetherRegexes;

   private NetworkStateMonitor() {
   }

   /**
    * Double-checked creation under the class lock, so only the first caller constructs the
    * instance.
    */
   public static NetworkStateMonitor getInstance() {
      if (instance == null) {
         synchronized(NetworkStateMonitor.class) {
            if (instance == null) {
               instance = new NetworkStateMonitor();
            }
         }
      }

      return instance;
   }

   /**
    * The order of steps matters here. The managers must be set before getTetherRegexes, which
    * reflects on connectivityManager. networkState must exist before the hotspot check and the
    * update passes write to it. updateSimState runs before updateNetworkState because the network
    * pass reads the SIM fields.
    */
   @Override
   public final void attach(TrackerHost host) {
      super.attach(host);
      this.telephonyManager = (TelephonyManager)host.getServiceContext().getSystemService("phone");
      this.connectivityManager = (ConnectivityManager)host.getServiceContext().getSystemService("connectivity");
      this.wifiManager = (WifiManager)host.getServiceContext().getSystemService("wifi");
      this.networkState = new com.lorsatia.tbird.network.AppStatus();
      this.networkOperatorRecord = null;
      this.simOperatorRecord = null;
      this.simRecord = null;
      this.wifiAccessPoint = null;
      this.usbTetherRegexes = this.getTetherRegexes("getTetherableUsbRegexs");
      this.wifiTetherRegexes = this.getTetherRegexes("getTetherableWifiRegexs");

      // WifiManager.isWifiApEnabled is hidden, so it is looked up by reflection
      Method isWifiApEnabled;
      try {
         isWifiApEnabled = this.wifiManager.getClass().getMethod("isWifiApEnabled");
      } catch (NoSuchMethodException e) {
         isWifiApEnabled = null;
      }

      // Stays null when the method is missing or the call fails, which skips the hotspot scan
      // below.
      Object apEnabled = null;
      if (isWifiApEnabled != null) {
         try {
            apEnabled = isWifiApEnabled.invoke(this.wifiManager);
         } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
            apEnabled = null;
         }
      }

      // Takes the first system interface whose name matches any Wi-Fi tether regex. match starts
      // from the previous iteration's value, which is always null at that point because a non-null
      // match breaks out of the loop.
      if (apEnabled != null && (Boolean)apEnabled) {
         String tetheredInterface = null;

         for (String iface : StatsEngine.getInterfaceNames(this.host.getAppContext())) {
            String match = tetheredInterface;

            for (String regex : this.wifiTetherRegexes) {
               if (iface.matches(regex)) {
                  match = iface;
                  break;
               }
            }

            if (match != null) {
               this.networkState.isEnabled = true;
               this.networkState.sdkVersion = match;
               break;
            }

            tetheredInterface = match;
         }
      }

      // The result flags are ignored here; the passes only seed state and the last-known values.
      this.updateSimState();
      this.updateNetworkState();
      this.updateWifiState();
      this.setReceiverEnabled(true);
   }

   /**
    * Pending messages are cancelled first. A queued message would otherwise reach notifyIfChanged
    * and call the update passes after the managers below have been set to null.
    */
   @Override
   public final void detach() {
      this.cancelPendingMessages();
      this.wifiAccessPoint = null;
      this.simRecord = null;
      this.networkOperatorRecord = null;
      this.simOperatorRecord = null;
      this.networkState = null;
      this.wifiManager = null;
      this.connectivityManager = null;
      this.telephonyManager = null;
      this.setReceiverEnabled(false);
      super.detach();
   }

   /**
    * Any existing receiver is unregistered and dropped first, so repeated calls never leave two
    * behind. A new one is built only when value is true; detach passes false just to drop the old
    * one.
    */
   private void setReceiverEnabled(boolean value) {
      if (this.contextReceiver != null) {
         NetworkContextReceiver receiver = this.contextReceiver;
         receiver.host.getAppContext().unregisterReceiver(receiver);
         this.contextReceiver = null;
      }

      if (value) {
         this.contextReceiver = new NetworkContextReceiver(this.host);
      }

   }

   /**
    * what 1 notifies listeners only when an update pass reports a change. what 1001 passes
    * pollIntent()'s result as the onlyIfChanged flag, so a false result notifies unconditionally.
    * Other codes return without acting.
    */
   @Override
   protected final void dispatchMessage(Message msg) {
      super.dispatchMessage(msg);
      switch(msg.what) {
      case 1:
         this.notifyIfChanged(true);
         break;
      case 1001:
         this.notifyIfChanged(this.pollIntent());
         break;
      default:
         return;
      }

   }

   /**
    * Connectivity and radio-technology broadcasts rerun all update passes and always notify.
    * Tethering broadcasts recompute the tether flags from the intent's active interfaces. SIM
    * broadcasts refresh only the SIM state, without notifying onStarted.
    */
   @Override
   public final void onIntent(Intent intent) {
      String wifiInterface = null;
      BroadcastAction action = BroadcastAction.fromAction(intent.getAction());
      switch(action) {
      case ConnectivityChanged:
      case RatStateChanged:
         this.connectivityManager.getActiveNetworkInfo();
         this.notifyIfChanged(false);
         break;
      case TetherStateChanged:
         // A missing extra is treated as no active interfaces, which clears both tether flags
         // below.
         ArrayList<String> activeInterfaces = intent.getStringArrayListExtra("activeArray");
         if (activeInterfaces == null) {
            activeInterfaces = new ArrayList<>();
         }

         String usbInterface = null;
         boolean usbTethered = false;

         // Finds the first active interface matching a USB tether regex; usbTethered ends the scan
         // as soon as one matches.
         for (String iface : activeInterfaces) {
            String match = usbInterface;

            for (String regex : this.usbTetherRegexes) {
               if (iface.matches(regex)) {
                  usbTethered = true;
                  match = iface;
                  break;
               }
            }

            if (usbTethered) {
               usbInterface = match;
               break;
            }

            usbInterface = match;
         }

         boolean wifiTethered = false;

         // Same scan for Wi-Fi tethering. Both loops break on the first match, so at most one
         // interface name is kept per kind.
         for (String iface : activeInterfaces) {
            for (String regex : this.wifiTetherRegexes) {
               if (iface.matches(regex)) {
                  wifiInterface = iface;
                  wifiTethered = true;
                  break;
               }
            }

            if (wifiTethered) {
               break;
            }
         }

         // All four tether fields are written on every tether broadcast, so an interface that
         // stopped tethering clears its flag and name. Listeners are then told via onStopped.
         this.networkState.isSystemApp = usbTethered;
         this.networkState.sdkName = usbInterface;
         this.networkState.isEnabled = wifiTethered;
         this.networkState.sdkVersion = wifiInterface;
         this.notifyNetworkChanged();
         break;
      case SimStateChanged:
         this.updateSimState();
         break;
      default:
         break;
      }

   }

   /**
    * Returns the empty string when there is no TelephonyManager, or when reading the id throws
    * SecurityException because permission is missing.
    */
   public final String getDeviceId() {
      String deviceId = "";
      if (this.telephonyManager != null) {
         try {
            deviceId = this.telephonyManager.getDeviceId();
         } catch (SecurityException e) {
         }
      }

      return deviceId;
   }

   /**
    * The non-short-circuit | makes all three passes run even after one reports a change, so every
    * part of the state is refreshed. With onlyIfChanged false, listeners get onStarted even when
    * nothing changed.
    */
   private void notifyIfChanged(boolean onlyIfChanged) {
      boolean changed = this.updateSimState();
      changed = changed | this.updateNetworkState() | this.updateWifiState();
      if (changed || !onlyIfChanged) {
         synchronized(this.listeners) {
            if (this.listeners.size() > 0) {
               for (Callback listener : this.listeners) {
                  ((StatusListener)listener).onStarted();
               }
            }

         }
      }

   }

   // the tethering regex getters of ConnectivityManager are hidden, so they are looked up by reflection
   private String[] getTetherRegexes(String methodName) {
      // Returns an empty array when the getter is absent or the call throws, so the matching loops
      // simply find nothing.
      String[] regexes = new String[0];

      Method method;
      try {
         method = this.connectivityManager.getClass().getMethod(methodName);
      } catch (NoSuchMethodException e) {
         method = null;
      }

      if (method != null) {
         try {
            regexes = (String[])((String[])method.invoke(this.connectivityManager));
         } catch (IllegalArgumentException e) {
         } catch (IllegalAccessException e) {
         } catch (InvocationTargetException e) {
         } catch (Exception e) {
         }
      }

      return regexes;
   }

   /**
    * Refreshes serving-network type, operator, MCC/MNC, country and roaming. Returns true when the
    * network type, the mobile-connected flag, the roaming value or the operator record changed.
    * Name changes alone do not count.
    */
   private boolean updateNetworkState() {
      boolean changed = false;
      synchronized(this.networkState) {
         NetworkType networkType = NetworkType.fromCode(this.telephonyManager.getNetworkType());
         String operatorName = this.telephonyManager.getNetworkOperatorName();
         String countryIso = this.telephonyManager.getNetworkCountryIso();
         // Read before networkState.appType is overwritten, so typeChanged compares against the
         // previous type.
         String networkOperator = this.telephonyManager.getNetworkOperator().trim();
         String mcc = this.getMcc();
         String mnc = this.getMnc();
         boolean roaming = this.isRoaming();
         boolean typeChanged;
         if (networkType != this.networkState.appType) {
            typeChanged = true;
         } else {
            typeChanged = false;
         }

         // the network operator is the 3-digit MCC followed by the MNC
         if (!TextUtils.isEmpty(networkOperator) && TextUtils.isDigitsOnly(networkOperator)) {
            int length = networkOperator.length();
            if (length > 3 && length < 7) {
               mcc = networkOperator.substring(0, 3);
               mnc = networkOperator.substring(3, length);
            }
         }

         NetworkInfo activeNetwork = this.connectivityManager.getActiveNetworkInfo();
         boolean hasMcc;
         if (Integer.parseInt(mcc) > 0) {
            hasMcc = true;
         } else {
            hasMcc = false;
         }

         // ConnectivityManager types 0 and 2 to 6 are the mobile variants plus WiMAX, and all
         // count as mobile. TYPE_WIFI (1), other types and having no active network count as not
         // mobile.
         boolean mobileConnected;
         if (activeNetwork != null) {
            switch(activeNetwork.getType()) {
            case 0:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
               mobileConnected = true;
               break;
            case 1:
               mobileConnected = false;
               break;
            default:
               mobileConnected = false;
            }
         } else {
            mobileConnected = false;
         }

         // Roaming is decided in order: the active network's own roaming flag; then the network
         // country against the SIM country; then, when there is no country, the network MCC
         // against the SIM MCC. With none of these, the previous value is kept.
         if (activeNetwork != null && activeNetwork.isRoaming()) {
            roaming = true;
         } else {
            if (TextUtils.isEmpty(countryIso)) {
               countryIso = this.getCountryIso();
            }

            if (!TextUtils.isEmpty(countryIso)) {
               roaming = !countryIso.equalsIgnoreCase(this.networkState.simCountryIso);
            } else if (hasMcc) {
               roaming = Integer.parseInt(mcc) != Integer.parseInt(this.networkState.simMcc);
            }
         }

         boolean mobileChanged;
         if (this.networkState.isFlagged != mobileConnected) {
            mobileChanged = true;
         } else {
            mobileChanged = false;
         }

         boolean roamingChanged;
         // isRoaming still returns the old value here because networkState.roaming is only updated
         // below.
         if (this.isRoaming() != roaming) {
            roamingChanged = true;
         } else {
            roamingChanged = false;
         }

         this.networkState.appType = networkType;
         this.networkState.operatorName = operatorName;
         this.networkState.isFlagged = mobileConnected;
         if (this.isRoaming() != roaming) {
            this.networkState.roaming = roaming;
            // The new value is written through the DataStore under the same key isRoaming falls
            // back to, and only when the value differs.
            this.host.getDataStore().findLink("last_known_roaming_state", String.valueOf(roaming));
         }

         // Each value is compared with the getter, which already falls back to the stored value.
         // So an unchanged reading is not written again, even after a restart.
         if (!TextUtils.equals(mcc, this.getMcc())) {
            this.networkState.networkMcc = mcc;
            this.host.getDataStore().findLink("last_known_network_mcc", mcc);
         }

         if (!TextUtils.equals(mnc, this.getMnc())) {
            this.networkState.networkMnc = mnc;
            this.host.getDataStore().findLink("last_known_network_mnc", mnc);
         }

         if (!TextUtils.equals(countryIso, this.getCountryIso())) {
            this.networkState.countryIso = countryIso;
            this.host.getDataStore().findLink("last_known_network_country_iso", countryIso);
         }

         String storedMcc = this.getMcc();
         String storedMnc = this.getMnc();
         String storedCountryIso = this.getCountryIso();
         MobileNetwork operatorRecord = null;
         // An operator lookup happens only after some SIM subscriber id has been read and the MCC
         // is a positive number. A non-numeric MNC is stored as "-1".
         if (this.networkState.subscriberId != null && StringUtils.isNumeric(storedMcc) && Integer.valueOf(storedMcc) > 0) {
            operatorRecord = this.getOrCreateOperator(storedMcc, !StringUtils.isNumeric(storedMnc) ? "-1" : storedMnc, storedCountryIso);
         }

         boolean operatorChanged;
         if (operatorRecord != null && !operatorRecord.equals(this.networkOperatorRecord)) {
            this.networkOperatorRecord = operatorRecord;
            operatorChanged = true;
         } else {
            operatorChanged = false;
         }

         if (operatorChanged || typeChanged || mobileChanged || roamingChanged) {
            changed = true;
         }

         return changed;
      }
   }

   /**
    * Returns true when an access point appears, disappears or is replaced by a different record.
    * It returns false when there is still no BSSID, or when the record found equals the held
    * wifiAccessPoint.
    */
   private boolean updateWifiState() {
      boolean changed = true;
      synchronized(this.networkState) {
         WifiInfo connectionInfo = this.wifiManager.getConnectionInfo();
         String bssid;
         String ssid;
         boolean connected;
         if (connectionInfo != null) {
            bssid = connectionInfo.getBSSID();
            ssid = connectionInfo.getSSID();
            // getNetworkInfo(1) is the Wi-Fi network; its connected flag, not the presence of
            // connection info, decides wifiConnected.
            NetworkInfo wifiNetworkInfo = this.connectivityManager.getNetworkInfo(1);
            if (wifiNetworkInfo != null) {
               connected = wifiNetworkInfo.isConnected();
            } else {
               connected = false;
            }
         } else {
            connected = false;
            ssid = null;
            bssid = null;
         }

         this.networkState.wifiBssid = bssid;
         this.networkState.wifiSsid = ssid;
         // The fields are written first and then read back, so the code below works from the same
         // values listeners will see.
         this.networkState.wifiChecked = false;
         this.networkState.isReady = connected;
         final DataStore store = this.host.getDataStore();
         bssid = this.networkState.wifiBssid;
         ssid = this.networkState.wifiSsid;
         boolean wifiConnected = this.networkState.isReady;
         WifiNetwork accessPoint;
         if (TextUtils.isEmpty(bssid)) {
            accessPoint = null;
            if (this.wifiAccessPoint == null) {
               changed = false;
            }
         } else {
            // The store lookup needs a non-null SSID, so a missing SSID becomes the empty string.
            if (ssid == null) {
               ssid = "";
            }

            accessPoint = store.findUsage(bssid, ssid);
            if (accessPoint == null) {
               accessPoint = new WifiNetwork();
               accessPoint.bssid = bssid;
               accessPoint.ssid = ssid;
            }

            // Once an access point is marked public it is never probed or saved again here. Only
            // non-public points go through the checks below.
            if (!accessPoint.isPublic) {
               if (wifiConnected) {
                  // Another stored access point with the same SSID that is already public marks
                  // this one public too, without a probe.
                  WifiNetwork sameNameAccessPoint = store.findUsageByName(accessPoint.ssid == null ? "" : accessPoint.ssid);
                  if (sameNameAccessPoint != null && sameNameAccessPoint.isPublic) {
                     accessPoint.isPublic = true;
                     saveAccessPoint(store, accessPoint);
                  } else if (this.pendingWifiAccessPoint == null || !StringUtils.equalsNullSafe(this.pendingWifiAccessPoint.bssid, accessPoint.bssid)) {
                     this.pendingWifiAccessPoint = accessPoint;
                     // The point is saved as not public before the probe, so it has a stored
                     // record even if the probe never answers.
                     accessPoint.isPublic = false;
                     saveAccessPoint(store, accessPoint);
                     final WifiNetwork probedAccessPoint = accessPoint;
                     // probes whether the access point gives public internet access
                     ReportKeys.sendRequest(ProbeConfig.PROBE_SCHEME, "wifi-test.example", "invalid_url_for_testing_public_wifi_access_points", ApiKeyLoader.getApiKey(this.getContext()), new ResponseCallback() {
                        // A completed request marks the point public unless its body equals the
                        // expected probe response. The pending slot is then cleared.
                        @Override
                        public final void onSuccess(int status, byte[] body) {
                           probedAccessPoint.isPublic = this.isValidResponse(body);
                           saveAccessPoint(store, probedAccessPoint);
                           pendingWifiAccessPoint = null;
                        }

                        // A failure with a 3xx status is judged by its body, the same way as
                        // success. Any other status marks the point not public. The pending slot
                        // is cleared in both cases.
                        @Override
                        public final void onFailure(int status, byte[] body) {
                           if (status < 300 || status >= 400) {
                              probedAccessPoint.isPublic = false;
                              saveAccessPoint(store, probedAccessPoint);
                           } else {
                              probedAccessPoint.isPublic = this.isValidResponse(body);
                              saveAccessPoint(store, probedAccessPoint);
                           }

                           pendingWifiAccessPoint = null;
                        }

                        // Returns false only when the body decodes as UTF-8 to exactly
                        // ProbeConfig.PROBE_RESPONSE. A null or empty body, or any other text,
                        // gives true.
                        private boolean isValidResponse(byte[] body) {
                           boolean valid = false;
                           String response = null;

                           try {
                              if (body != null) {
                                 response = new String(body, "UTF-8");
                              }

                              if (response != null && !response.isEmpty() && response.equals(ProbeConfig.PROBE_RESPONSE)) {
                                 return valid;
                              }

                              valid = true;
                           } catch (UnsupportedEncodingException e) {
                           }

                           return valid;
                        }
                     });
                  }
               } else {
                  // When Wi-Fi is not connected the record is still saved, so a new BSSID is
                  // recorded without a probe.
                  saveAccessPoint(store, accessPoint);
               }
            }

            if (accessPoint.equals(this.wifiAccessPoint)) {
               changed = false;
            }
         }

         this.wifiAccessPoint = accessPoint;
         return changed;
      }
   }

   /**
    * Refreshes SIM fields and the matching subscriber record. Returns true when the SIM operator
    * record or the held subscriber record changes. When a new or changed subscriber is found it
    * may also queue a check-in reason and call onSubscriberChanged.
    */
   private boolean updateSimState() {
      String lineNumber = null;
      boolean changed = false;
      synchronized(this.networkState) {
         String simOperator;
         String simMcc;
         String simMnc;
         String simOperatorName;
         String simCountryIso;
         String simSubscriberId;
         String simLineNumber;
         boolean simReady;
         // State 5 is TelephonyManager.SIM_STATE_READY. The operator string must hold at least 5
         // characters: a 3-digit MCC plus an MNC of 2 or more digits. For example, "23415" gives
         // MCC "234" and MNC "15".
         if (this.telephonyManager.getSimState() == 5 && !TextUtils.isEmpty(simOperator = this.telephonyManager.getSimOperator())
               && simOperator.length() >= 5) {
            simMcc = simOperator.substring(0, 3);
            simMnc = simOperator.substring(3, simOperator.length());
            simOperatorName = this.telephonyManager.getSimOperatorName();
            simCountryIso = this.telephonyManager.getSimCountryIso();
            String subscriberId;
            try {
               subscriberId = this.telephonyManager.getSubscriberId();
            } catch (SecurityException e) {
               subscriberId = null;
            }

            // A missing or unreadable subscriber id is replaced by an id built from the SIM's MCC
            // and MNC, so a ready SIM always yields some id.
            if (subscriberId == null || subscriberId.isEmpty()) {
               subscriberId = IdentifierUtils.fallbackSubscriberId(simMcc, simMnc);
            }

            String line1Number;
            try {
               line1Number = this.telephonyManager.getLine1Number();
            } catch (SecurityException e) {
               line1Number = "";
            }

            simSubscriberId = subscriberId;
            simLineNumber = line1Number;
            simReady = true;
         } else {
            simReady = false;
            simCountryIso = null;
            simOperatorName = null;
            simMnc = null;
            simMcc = null;
            simLineNumber = null;
            simSubscriberId = null;
         }

         // When the SIM is not ready only simPresent changes. The other SIM fields keep their last
         // ready values, so subscriberId stays non-null once a SIM has been seen since attach.
         this.networkState.simPresent = simReady;
         boolean operatorChanged;
         if (simReady) {
            this.networkState.subscriberId = simSubscriberId;
            this.networkState.lineNumber = simLineNumber;
            this.networkState.simMcc = simMcc;
            this.networkState.simMnc = simMnc;
            this.networkState.simOperatorName = simOperatorName;
            this.networkState.simCountryIso = simCountryIso;
            this.networkState.simPresent = simReady;
            MobileNetwork operatorRecord = this.getOrCreateOperator(this.networkState.simMcc, this.networkState.simMnc, this.networkState.simCountryIso);
            if (!operatorRecord.equals(this.simOperatorRecord)) {
               this.simOperatorRecord = operatorRecord;
               operatorChanged = true;
            } else {
               operatorChanged = false;
            }
         } else {
            operatorChanged = false;
         }

         DataStore store = this.host.getDataStore();
         String subscriberId;
         if (this.networkState.subscriberId != null) {
            subscriberId = this.networkState.subscriberId;
            lineNumber = this.networkState.lineNumber;
         } else {
            subscriberId = null;
         }

         // "-1" is the sentinel for no subscriber. Before any SIM has been read, the last stored
         // hashed id is reused, and "-1" is used if none was ever stored.
         String hashedSubscriberId;
         if (subscriberId == null) {
            hashedSubscriberId = store.getValue("last_known_subscriber_id", "-1");
         } else {
            hashedSubscriberId = IdentifierUtils.hash(subscriberId);
         }

         String hashedLineNumber = lineNumber == null ? "-1" : IdentifierUtils.hash(lineNumber);
         String subscriberIdHash;
         if (subscriberId == null) {
            subscriberIdHash = "-1";
         } else {
            subscriberIdHash = IdentifierUtils.hashAlternate(subscriberId);
         }

         // A new record is inserted and marks a new SIM unless its id is the "-1" sentinel. For an
         // existing record, a changed alternate hash updates the record. Otherwise the subscriber
         // counts as changed only if the hashed id differs from the stored "subscriber_id".
         MobileSubscriber subscriber = store.findSubscriber(hashedSubscriberId);
         boolean subscriberChanged;
         boolean newSim;
         if (subscriber == null) {
            MobileSubscriber newSubscriber = new MobileSubscriber();
            newSubscriber.setSubscriberId(hashedSubscriberId);
            newSubscriber.setLineNumber(hashedLineNumber);
            newSubscriber.mobileNetwork = this.simOperatorRecord;
            newSubscriber.subscriberIdHash = subscriberIdHash;
            store.insertSubscriber(newSubscriber, true);
            subscriberChanged = false;
            newSim = !hashedSubscriberId.equals("-1");
            subscriber = newSubscriber;
         } else {
            String currentSubscriberId = store.getValue("subscriber_id", null);
            boolean idChanged = !hashedSubscriberId.equals("-1") && !hashedSubscriberId.equals(currentSubscriberId);
            if (!subscriberIdHash.equals("-1") && !subscriberIdHash.equals(subscriber.subscriberIdHash)) {
               subscriber.subscriberIdHash = subscriberIdHash;
               store.updateSubscriber(subscriber);
               subscriberChanged = true;
               newSim = false;
            } else {
               subscriberChanged = idChanged;
               newSim = false;
            }
         }

         boolean recordChanged;
         if (!subscriber.equals(this.simRecord)) {
            this.simRecord = subscriber;
            recordChanged = true;
         } else {
            recordChanged = false;
         }

         // The "-1" sentinel is written under "subscriber_id" but never under
         // "last_known_subscriber_id". Check-in reasons and listener calls also happen only for a
         // real id.
         if (newSim || subscriberChanged) {
            store.findLink("subscriber_id", hashedSubscriberId);
            if (!hashedSubscriberId.equals("-1")) {
               store.findLink("last_known_subscriber_id", hashedSubscriberId);
               if (!this.host.isCheckInSuppressed()) {
                  CheckInReason reason = newSim ? CheckInReason.NewSim : CheckInReason.SimChange;
                  this.host.getDataStore().addCheckInReason(reason);
               }

               synchronized(this.listeners) {
                  if (this.listeners.size() > 0) {
                     for (Callback listener : this.listeners) {
                        ((StatusListener)listener).onSubscriberChanged(newSim);
                     }
                  }
               }
            }
         }

         if (operatorChanged || recordChanged) {
            changed = true;
         }

         return changed;
      }
   }

   /**
    * Looks up the operator by MCC and MNC. A missing record is built and passed to removeLink. An
    * existing record whose country differs from a non-null iso gets the new iso and is passed to
    * containsLink. A null iso never overwrites a stored country.
    */
   private MobileNetwork getOrCreateOperator(String mcc, String mnc, String iso) {
      DataStore store = this.host.getDataStore();
      MobileNetwork record = store.findByKeys(mcc, mnc);
      if (record == null) {
         record = new MobileNetwork();
         record.mcc = mcc;
         record.mnc = mnc;
         record.isoCountryCode = iso;
         store.removeLink(record);
      } else if (iso != null && !iso.equals(record.isoCountryCode)) {
         record.isoCountryCode = iso;
         store.containsLink(record);
      }

      return record;
   }

   /**
    * The store call depends on wifiNetworkId: zero goes to removeUsage, and any other value goes
    * to containsUsage.
    */
   static void saveAccessPoint(DataStore store, WifiNetwork accessPoint) {
      if (accessPoint.wifiNetworkId == 0) {
         store.removeUsage(accessPoint);
      } else {
         store.containsUsage(accessPoint);
      }

   }

   /**
    * Sent only after tether broadcasts, and it tells each listener through onStopped.
    */
   private void notifyNetworkChanged() {
      synchronized(this.listeners) {
         if (this.listeners.size() > 0) {
            for (Callback listener : this.listeners) {
               ((StatusListener)listener).onStopped();
            }
         }

      }
   }

   /**
    * True when either the mobile-connected flag or the Wi-Fi connected flag is set; the
    * non-short-circuit | reads both.
    */
   public final boolean hasConnectivity() {
      return this.networkState.isFlagged | this.networkState.isReady;
   }

   /**
    * Until a network pass sets networkState.roaming, this returns whether the DataStore reports
    * "last_known_roaming_state" as existing.
    */
   public final boolean isRoaming() {
      Boolean roaming = this.networkState.roaming;
      if (roaming == null) {
         roaming = this.host.getDataStore().exists("last_known_roaming_state");
      }

      return roaming;
   }

   /**
    * Falls back to the stored country, or to the empty string when none is stored.
    */
   public final String getCountryIso() {
      String countryIso = this.networkState.countryIso;
      if (TextUtils.isEmpty(countryIso)) {
         countryIso = this.host.getDataStore().getValue("last_known_network_country_iso", "");
      }

      return countryIso;
   }

   /**
    * "-1" means no known MCC, both here and in the numeric checks in updateNetworkState.
    */
   private String getMcc() {
      String mcc = this.networkState.networkMcc;
      if (TextUtils.isEmpty(mcc)) {
         mcc = this.host.getDataStore().getValue("last_known_network_mcc", "-1");
      }

      return mcc;
   }

   /**
    * Same fallback as getMcc, for the MNC.
    */
   private String getMnc() {
      String mnc = this.networkState.networkMnc;
      if (TextUtils.isEmpty(mnc)) {
         mnc = this.host.getDataStore().getValue("last_known_network_mnc", "-1");
      }

      return mnc;
   }
}
