/*
 * Stateless singleton factory given to the component builder; each call creates a c from the
 * container it receives.
 */
package com.google.firebase.r;

import com.google.firebase.components.e_2;
import com.google.firebase.components.g_2;

final class b implements g_2 {
  private static final b a = new b();

  private b() {}

  public static g_2 b() {
    return a;
  }

  @Override
  public Object a(e_2 container) {
    return c.access$2200(container);
  }
}
