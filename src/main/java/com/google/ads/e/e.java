/*
 * Reports whether scrolling is possible in either direction: when a_3.e.a() is non-null, the
 * answer is the negation of b() on that value cast to com.google.ads.b.a.
 */
package com.google.ads.e;

import com.google.ads.bu;

public class e extends com.google.ads.b.e {

  public e(bu adContext, com.google.ads.g adConfig)
  {
    super(adContext, adConfig);
  }

  @Override
  public boolean canScrollHorizontally(int direction)
  {
    // The horizontal direction argument is ignored unless a_3.e.a() is null, in which case the
    // superclass check decides.
    return this.a_3.e.a() != null ? !((com.google.ads.b.a) this.a_3.e.a()).b() : super.canScrollHorizontally(direction);
  }

  @Override
  public boolean canScrollVertically(int direction)
  {
    return this.a_3.e.a() != null ? !((com.google.ads.b.a) this.a_3.e.a()).b() : super.canScrollVertically(direction);
  }
}
