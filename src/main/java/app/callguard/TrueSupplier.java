package app.callguard;

/**
 * Stateless supplier that always yields Boolean.TRUE, so one shared instance serves every caller.
 */
public final class TrueSupplier extends j.g_2 implements i.a_2 {
  public static final TrueSupplier instance = new TrueSupplier();

  @Override
  public final Object a() {
    return Boolean.TRUE;
  }
}
