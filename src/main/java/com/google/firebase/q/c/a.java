package com.google.firebase.q.c;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.firebase.f_2;

/**
 * Adds no state of its own and only passes the message to its superclass.
 */
@KeepForSdk
public class a extends f_2 {

  @KeepForSdk
  public a(String message) {
    super(message);
  }
}
