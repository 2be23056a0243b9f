package app.callguard;

import kotlin.jvm.functions.Function1;

/**
 * A Function1 that passes a phone string to CarrierRegistry.normalizePhoneNumber and returns its
 * result.
 */
public final class ProxyCallback extends j.e_2 implements Function1 {
    @Override
    public final Object invoke(Object value) {
        String phone = (String) value;
        ((CarrierRegistry) b).getClass();
        return CarrierRegistry.normalizePhoneNumber(phone);
    }

    public ProxyCallback(Object receiver, Class type, String name, String signature) {
        super(receiver, type, name, signature);
    }
}
