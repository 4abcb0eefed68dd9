package com.jalroren.ageguard;

/**
 * Receives the age information as JSON on success, or an error code and message.
 */
public interface AgeGuardCallback {
  void onSuccess(String ageInfoJson);

  void onError(int code, String message);
}
