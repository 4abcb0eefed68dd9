/*
 * Receives either an encrypted identifier on success or an error code and message.
 */
package com.jalroren.ageguard;

public interface AgeGuardCallback {
  void onSuccess(String encryptedUbuuid);

  void onError(int code, String message);
}
