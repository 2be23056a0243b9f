/*
 * A one-argument function reference that takes a phone string and returns
 * CarrierRegistry.normalizePhoneNumber of it. The bound receiver is only touched by getClass,
 * which throws if it is null, before the static call runs.
 */
package app.callguard;

import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.functions.Function1;

public final class ProxyCallback extends FunctionReferenceImpl implements Function1 {
    @Override
    public final Object invoke(Object value) {
        String phone = (String) value;
        ((CarrierRegistry) receiver).getClass();
        return CarrierRegistry.normalizePhoneNumber(phone);
    }

    /**
     * Arity 1 with a bound receiver, matching the single phone argument that invoke takes.
     */
    public ProxyCallback(Object receiver, Class type, String name, String signature) {
        super(1, receiver, type, name, signature, 0);
    }
}
