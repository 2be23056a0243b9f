/*
 * Expands or collapses a section when a header is clicked. The open flag lives in a BooleanRef
 * shared with whoever built the listener, so the state persists across clicks and the creator can
 * read it. Each click flips the flag, then shows or hides the section and swaps the arrow glyph to
 * match.
 */
package app.callguard;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;


public final class ToggleSectionListener implements View.OnClickListener {
    public final Ref.BooleanRef open;
    public final LinearLayout section;
    public final TextView arrow;

    public ToggleSectionListener(Ref.BooleanRef open, LinearLayout section, TextView arrow) {
        this.open = open;
        this.section = section;
        this.arrow = arrow;
    }

    @Override
    public final void onClick(View v) {
        Ref.BooleanRef open = this.open;
        Intrinsics.checkNotNullParameter(open, "$open");
        LinearLayout section = this.section;
        Intrinsics.checkNotNullParameter(section, "$section");
        TextView arrow = this.arrow;
        Intrinsics.checkNotNullParameter(arrow, "$arrow");
        // The flag is flipped first, so both view updates below read the same new value and stay
        // in step.
        open.element = !open.element;
        // GONE rather than INVISIBLE, so the collapsed section takes up no layout space.
        section.setVisibility(open.element ? View.VISIBLE : View.GONE);
        arrow.setText(open.element ? "\u2304" : "\u203a");
    }
}
