/*
 * Offers one button that adds the scanned Wi-Fi network to the device and connects to it. The
 * button's intent is null, so handleButtonPress is overridden. It builds a WifiConfiguration from
 * the encryption type, switches Wi-Fi on if needed, adds the network and enables it, then reports
 * the outcome in a toast.
 */
package com.alsadex.library.zxing.result;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.widget.Toast;

import com.alsadex.orthotec.R;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.WifiParsedResult;

/**
 * Réseau Wi-Fi : l'ajouter aux réseaux du téléphone et s'y connecter.
 */
public final class WifiResultHandler extends ResultHandler {

  public WifiResultHandler(Activity activity, ParsedResult result) {
    super(activity, result);
    addButton(R.string.button_wifi, null);
  }

  @Override
  public void handleButtonPress(int index) {
    WifiParsedResult network = (WifiParsedResult) result;
    WifiConfiguration config = new WifiConfiguration();
    // WifiConfiguration expects an ASCII SSID and passphrase wrapped in double quotes; unquoted
    // values are read as hex.
    config.SSID = '"' + network.getSsid() + '"';
    String type = network.getNetworkEncryption();
    if ("WPA".equals(type)) {
      config.preSharedKey = '"' + network.getPassword() + '"';
      config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
    } else if ("WEP".equals(type)) {
      config.wepKeys[0] = '"' + network.getPassword() + '"';
      config.wepTxKeyIndex = 0;
      config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
      config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
    } else {
      config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
    }
    WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    if (!wifi.isWifiEnabled()) {
      wifi.setWifiEnabled(true);
    }
    int id = wifi.addNetwork(config);
    // addNetwork returns -1 on failure, so enableNetwork runs only with a valid id. Passing true
    // disables the other networks, so the device joins this one.
    boolean ok = id >= 0 && wifi.enableNetwork(id, true);
    Toast.makeText(activity, ok ? R.string.wifi_changing_network : R.string.wifi_connect_failed, Toast.LENGTH_LONG).show();
  }

  @Override
  public int getDisplayTitle() {
    return R.string.result_wifi;
  }
}
