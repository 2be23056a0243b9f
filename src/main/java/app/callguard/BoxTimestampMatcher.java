package app.callguard;

public final class BoxTimestampMatcher extends j.g_2 implements i.l_2 {
    public final int mode;
    public final long boxTs;

    public BoxTimestampMatcher(long boxTs, int mode) {
        this.mode = mode;
        this.boxTs = boxTs;
    }

    @Override
    public final Object b(Object obj) {
        // Both modes match an item by exact boxTs equality. The item itself must be non-null.
        switch (this.mode) {
            case 0:
                SmsItem smsItem = (SmsItem) obj;
                j.f_2.e(smsItem, "it");
                return smsItem.boxTs == this.boxTs ? Boolean.TRUE : Boolean.FALSE;
            default:
                SmsItem item = (SmsItem) obj;
                j.f_2.e(item, "it");
                return item.boxTs == this.boxTs;
        }
    }
}
