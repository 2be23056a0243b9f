/*
 * Switches the list-manager page between whitelist and blacklist mode: mode 0 turns whitelistMode
 * on, and any other mode turns it off. refreshLists runs only when the flag actually changes, so
 * choosing the current mode again does nothing.
 */
package app.callguard;

import com.lanrodor.app.ListManagerActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/** 切到白名单(0)或黑名单模式；已在该模式时不做事。 */
public final class ToggleAction extends Lambda implements Function0 {

    public final int mode;
    public final ListManagerActivity activity;

    public ToggleAction(ListManagerActivity listManagerActivity, int mode) {
        super(0);
        this.mode = mode;
        this.activity = listManagerActivity;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                final ListManagerActivity activity = this.activity;
                // The guard skips both the assignment and refreshLists when the page is already in
                // whitelist mode.
                if (!activity.whitelistMode) {
                    activity.whitelistMode = true;
                    activity.refreshLists();
                }
                return Unit.INSTANCE;
            default:
                final ListManagerActivity activity2 = this.activity;
                if (activity2.whitelistMode) {
                    activity2.whitelistMode = false;
                    activity2.refreshLists();
                }
                return Unit.INSTANCE;
        }
    }
}
