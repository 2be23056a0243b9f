/*
 * Builds one row of the auth flow's permission checklist. The row holds a round marker, a column
 * with the title, a tag and a description, and an action label on the right. A click anywhere on
 * the row goes to a ClickDispatcher built with mode 1 and this object. The listener passed in is
 * kept in a public field, and the row is exposed as rootLayout.
 */
package app.callguard;

import kotlin.jvm.functions.Function0;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.view.Gravity;

import com.lanrodor.app.AuthFlowActivity;

public final class PermissionItemView {
    public final Function0 listener;
    public final LinearLayout rootLayout;
    public final TextView revokeButton;

    public PermissionItemView(final AuthFlowActivity activity, String stepTitle, boolean isRequired, String description, final Function0 listener) {
        this.listener = listener;
        LinearLayout itemRow = new LinearLayout(activity);
        itemRow.setOrientation(LinearLayout.HORIZONTAL);
        itemRow.setGravity(Gravity.CENTER_VERTICAL);
        // 14dp padding on every side, each converted to pixels with ThemePalettes.dp.
        itemRow.setPadding(ThemePalettes.dp(activity, 14.0f), ThemePalettes.dp(activity, 14.0f), ThemePalettes.dp(activity, 14.0f), ThemePalettes.dp(activity, 14.0f));
        itemRow.setOnClickListener(new ClickDispatcher(1, this));
        this.rootLayout = itemRow;
        TextView markerView = new TextView(activity);
        // isRequired picks a filled marker in the dangerHot colour over a hollow one in t3.
        markerView.setText(isRequired ? "●" : "○");
        int markerColor = isRequired ? activity.theme.dangerHot : activity.theme.t3;
        markerView.setTextColor(markerColor);
        markerView.setTextSize(11.0f);
        markerView.setBackground(ThemePalettes.roundedBackgroundOptional(activity.theme.card2, 10.0f, activity, null, 24));
        markerView.setGravity(Gravity.CENTER);
        // A fixed 34dp square, so every row's marker lines up whatever the text length.
        markerView.setLayoutParams(new LinearLayout.LayoutParams(ThemePalettes.dp(activity, 34.0f), ThemePalettes.dp(activity, 34.0f)));
        this.rootLayout.addView(markerView);
        LinearLayout textLayout = new LinearLayout(activity);
        textLayout.setOrientation(LinearLayout.VERTICAL);
        textLayout.setPadding(ThemePalettes.dp(activity, 11.0f), 0, ThemePalettes.dp(activity, 8.0f), 0);
        // Width 0 with weight 1 lets the text column take all the space left by the marker and the
        // label; -2 is WRAP_CONTENT for the height.
        textLayout.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0f));
        // Two spaces join the title and the tag, so a required step titled "X" shows "X  必需".
        String lineText = stepTitle + "  " + (isRequired ? "必需" : "建议");
        textLayout.addView(activity.createTextView(14.0f, activity.theme.t1, lineText, true));
        TextView descLine = activity.createTextView(11.0f, activity.theme.t3, description, false);
        // 3dp top padding separates the description from the title line above it.
        descLine.setPadding(0, ThemePalettes.dp(activity, 3.0f), 0, 0);
        textLayout.addView(descLine);
        this.rootLayout.addView(textLayout);
        // Kept in the revokeButton field as well as added to the row, so it stays reachable after
        // construction.
        TextView revokeButton = activity.createTextView(12.0f, activity.theme.t2, "去授权", true);
        revokeButton.setPadding(ThemePalettes.dp(activity, 8.0f), ThemePalettes.dp(activity, 5.0f), ThemePalettes.dp(activity, 8.0f), ThemePalettes.dp(activity, 5.0f));
        this.revokeButton = revokeButton;
        this.rootLayout.addView(this.revokeButton);
    }
}
