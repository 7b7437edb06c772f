/*
 * A FirebaseException subtype that carries only a message string.
 */
package com.google.firebase.q.c;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.firebase.FirebaseException;

@KeepForSdk
public class a extends FirebaseException {

  @KeepForSdk
  public a(String message) {
    super(message);
  }
}
