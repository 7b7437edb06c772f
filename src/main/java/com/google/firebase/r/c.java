/*
 * Provides the h_2 component, registered with a dependency on the set of f_2 and built by b's
 * factory. Its a() result is the injected set's string, cached at construction, followed by the
 * current contents of d_2.a()'s set only when that set is non-empty.
 */
package com.google.firebase.r;

import com.google.firebase.components.n_2;

import java.util.Iterator;
import java.util.Set;

public class c implements h_2 {

  private final String a;
  private final d_2 b_3;

  c(Set<f_2> set, d_2 b_3) {
    this.a = d(set);
    this.b_3 = b_3;
  }

  public static com.google.firebase.components.d_2<h_2> b() {
    com.google.firebase.components.d_2.b builder = com.google.firebase.components.d_2.a(h_2.class);
    builder.b(n_2.i(f_2.class));
    builder.f(b.b());
    return builder.d();
  }

  /** Creates the instance handed out by the component factory. */
  static h_2 access$2200(com.google.firebase.components.e_2 container) {
    return new c(container.d(f_2.class), d_2.a());
  }

  /**
   * Each element becomes b() + '/' + c(), with single spaces between elements and none trailing:
   * elements giving x,1 and y,2 yield "x/1 y/2"; an empty set yields an empty string.
   */
  private static String d(Set<f_2> set) {
    StringBuilder builder = new StringBuilder();
    Iterator<f_2> iterator = set.iterator();
    while (iterator.hasNext()) {
      f_2 object = iterator.next();
      builder.append(object.b());
      builder.append('/');
      builder.append(object.c());
      if (iterator.hasNext()) {
        builder.append(' ');
      }
    }
    return builder.toString();
  }

  @Override
  public String a() {
    if (b_3.b().isEmpty()) {
      return a;
    } else {
      return a + " " + d(b_3.b());
    }
  }
}
