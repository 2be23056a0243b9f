/*
 * A no-argument Kotlin function that always returns Boolean.TRUE, shared through one static
 * instance.
 */
package app.callguard;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
public final class TrueSupplier extends Lambda implements Function0 {
  public static final TrueSupplier instance = new TrueSupplier();

  public TrueSupplier() {
    super(0);
  }

  @Override
  public final Object invoke() {
    return Boolean.TRUE;
  }
}
