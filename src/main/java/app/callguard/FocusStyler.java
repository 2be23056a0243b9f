/*
 * Restyles a row's rounded card background whenever its focus changes, taking colours from the
 * activity's current theme palette. Each listener instance is bound to one target view and one
 * kind code, so the same class serves several rows.
 */
package app.callguard;

import android.view.View;

import com.lanrodor.app.AuthFlowActivity;

public final class FocusStyler implements View.OnFocusChangeListener {
    public final AuthFlowActivity activity;
    /**
     * Selects the styling branch: 0 and 1 give identical results, and any other value takes the
     * default branch, which draws the unfocused state differently.
     */
    public final int kind;
    public final View target;

    public FocusStyler(View view, AuthFlowActivity activity, int kind) {
        this.kind = kind;
        this.target = view;
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View view, boolean z) {
        AuthFlowActivity activity = this.activity;
        switch (this.kind) {
            case 0: {
                View row = this.target;
                Palette dark = ThemePalettes.dark;
                // The palette is read on every focus event rather than kept in a field, so a theme
                // switch shows up at the next focus change.
                Palette palette = activity.theme;
                Integer border = z ? palette.green : palette.lineSoft;
                // Focus swaps the soft line colour for green and widens the stroke from 1.0 to
                // 1.5.
                row.setBackground(ThemePalettes.roundedBackground(palette.card, 12.0f, activity, border, z ? 1.5f : 1.0f));
                return;
            }
            case 1: {
                View row = this.target;
                Palette dark = ThemePalettes.dark;
                Palette palette = activity.theme;
                Integer border = z ? palette.green : palette.lineSoft;
                row.setBackground(ThemePalettes.roundedBackground(palette.card, 12.0f, activity, border, z ? 1.5f : 1.0f));
                return;
            }
            default: {
                View input = this.target;
                if (z) {
                    Palette dark = ThemePalettes.dark;
                    Palette palette = activity.theme;
                    input.setBackground(ThemePalettes.roundedBackground(palette.card, 12.0f, activity, palette.green, 1.5f));
                    return;
                }
                Palette dark = ThemePalettes.dark;
                Palette palette = activity.theme;
                // Unfocused default rows use the optional-background helper with a trailing 16 in
                // place of a stroke width; their focused look matches kinds 0 and 1.
                input.setBackground(ThemePalettes.roundedBackgroundOptional(palette.card, 12.0f, activity, palette.lineSoft, 16));
                return;
            }
        }
    }
}
