/*
 * Application class that loads a native library, computes a Base64 SHA digest of the app's signing
 * certificate at startup, and uses it in the password of an encrypted SharedPreferences file. It
 * caches the URL returned by the native url() and lazily creates one Volley queue for all
 * requests. onCreate publishes itself in the static instance, so code that reads App.instance or
 * its fields must run after onCreate.
 */
package com.renlerel.videolivewallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.securepreferences.SecurePreferences;
import app.model.Wallpaper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.Volley;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public class App extends MultiDexApplication{

 static {
  // Runs when the class is initialised, so the native url() and ekey() are bound before any call
  // to them.
  System.loadLibrary("hello-jni");
 }

 public RequestQueue requestQueue;

 public String lastUrl, lastToken;
  public String cachedUrl = null;
 public static App instance;
 /**
  * Shared hand-off slot: the list screen stores the chosen wallpaper here and
  * DownloadProgressActivity reads it in onCreate.
  */
 public Wallpaper selectedItem;
 public String hashKey;
 // SHA-256 hex of the device fields, computed once by DeviceRegisterRequest
 public String deviceId;

 public SharedPreferences prefs;

 public App() {
  new ArrayList<>();
 }

 public String getTrimmedHash() {
  // Base64.encode with flag 0 ends its output with a newline, which trim removes.
  return hashKey.trim();
 }

 @Override
 public void attachBaseContext(Context base) {
  super.attachBaseContext(base);
  MultiDex.install(this);
 }

 public RequestQueue getRequestQueue() {
  // Lazy and unsynchronised, so it is meant to be called from one thread.
  if (requestQueue == null) {
   requestQueue = Volley.newRequestQueue(getApplicationContext());
  }

  return requestQueue;
 }

 public native static String url();
 public native static String ekey();

 public String getUrl() {
  if(cachedUrl ==null){
   cachedUrl = url();
  }
  return cachedUrl;
 }

 @Override
 public void onCreate() {
  super.onCreate();
  instance = this;

  String hash = "";
  try {
   PackageInfo info = getPackageManager().getPackageInfo(
           getPackageName(),
           PackageManager.GET_SIGNATURES);
   // Each signature overwrites hash, so with several certificates only the last one's digest is
   // kept.
   for (Signature signature : info.signatures) {
    MessageDigest md = MessageDigest.getInstance("SHA");
    md.update(signature.toByteArray());
    hash = new String(Base64.encode(md.digest(), 0));
    Log.e("hash key", hash);
   }
  } catch (PackageManager.NameNotFoundException e) {
   Log.e("name not found", e.toString());
  } catch (NoSuchAlgorithmException e) {
   Log.e("no such an algorithm", e.toString());
  } catch (Exception e) {
   Log.e("exception", e.toString());
  }
  // On any exception hash stays "" and the preferences password is built from the prefix alone.
  hashKey = hash;
  prefs = new SecurePreferences(

          App.this,
          "PREFS_KEY_PLACEHOLDER" + hashKey,
          "my_user_prefs.xml"
  );
  // Filled eagerly here so that getUrl normally returns the cached value.
  cachedUrl = url();
 }

 public <T> void addToRequestQueue(Request<T> req) {
  // One shared tag lets every queued request be cancelled together with
  // RequestQueue.cancelAll(VolleyLog.TAG).
  req.setTag(VolleyLog.TAG);
  getRequestQueue().add(req);
 }

}
