/*
 * Value wrapper whose equality, hash code and printed form depend only on its one string, compared
 * null-safely, so two instances holding equal strings, or both holding null, are equal.
 */
package com.google.firebase.q;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.internal.Objects;

/** Holds a token string. */
@KeepForSdk
public class b {

  private String a;

  @KeepForSdk
  public b(final String value) {
    this.a = value;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof b)) {
      return false;
    }
    b that = (b) o;
    return Objects.equal(this.a, that.a);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(this.a);
  }

  @Override
  public String toString() {
    return Objects.toStringHelper(this).add("token", this.a).toString();
  }
}
