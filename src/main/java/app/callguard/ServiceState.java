/*
 * Immutable snapshot of five readiness values, four booleans and a String, with value equality, a
 * hash built from the same fields and a readable toString. Nothing changes an instance after
 * construction, so a new state means a new object.
 */
package app.callguard;

import kotlin.jvm.internal.Intrinsics;

/** Shizuku、Root 与问候语的就绪状态。 */
public final class ServiceState {
    public final boolean shizukuInstalled;
    public final boolean shizukuRunning;
    public final boolean rootAvailable;
    public final boolean greetingReady;
    public final String greetingSource;

    public ServiceState(boolean installed, boolean shizukuRunning, boolean rootAvailable, boolean greetingReady, String greetingSource) {
        this.shizukuInstalled = installed;
        this.shizukuRunning = shizukuRunning;
        this.rootAvailable = rootAvailable;
        this.greetingReady = greetingReady;
        this.greetingSource = greetingSource;
    }

    @Override
    public final boolean equals(final Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof ServiceState)) return false;
        final ServiceState state = (ServiceState) obj;
        if (shizukuInstalled != state.shizukuInstalled) return false;
        if (shizukuRunning != state.shizukuRunning) return false;
        if (rootAvailable != state.rootAvailable) return false;
        if (greetingReady != state.greetingReady) return false;
        return Intrinsics.areEqual(greetingSource, state.greetingSource);
    }

    @Override
    public final int hashCode() {
        // The booleans fold in with factor 31 in field order, and greetingSource's hash is added
        // last. With all four false, Boolean.hashCode gives 1237 each, and the boolean part works
        // out to 1180474048 before that addition.
        int h = Boolean.hashCode(shizukuInstalled) * 31;
        h = (Boolean.hashCode(shizukuRunning) + h) * 31;
        h = (Boolean.hashCode(rootAvailable) + h) * 31;
        h = (Boolean.hashCode(greetingReady) + h) * 31;
        return greetingSource.hashCode() + h;
    }

    @Override
    public final String toString() {
        return "State(shizukuInstalled=" + shizukuInstalled + ", shizukuRunning=" + shizukuRunning + ", rootAvailable=" + rootAvailable + ", greetingReady=" + greetingReady + ", greetingSource=" + greetingSource + ")";
    }
}
