package app.callguard;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import kotlin.jvm.internal.Intrinsics;

/** 主题调色板，以及 dp 换算和圆角背景工具。
 *   - 深空 — 蓝黑 + 红强调
 *   - 暗夜绿 — 暗灰 + 绿强调
 *   - 深海蓝 — 深蓝黑 + 天蓝强调
 *   - 暖灰金 — 暖灰 + 金橙强调
 *   - 暗翠绿 — 深翠绿黑 + 翡翠绿文字
 */
public final class ThemePalettes {

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating; 10 dp at density 2.75 gives
     * 27.5 + 0.5, so 28 px. Negative values truncate toward zero instead.
     */
    public static int dp(final Context ctx, final float value) {
        // Throws on a null ctx before display metrics are read.
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        return (int) (value * ctx.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Keeps the RGB of the hex colour and replaces its alpha with a value from 0 to 255; 0x29 is
     * 41, about 16 % opacity.
     */
    public static int alpha(final String colorHex, final int alpha) {
        // parseColor accepts #RRGGBB or #AARRGGBB and throws IllegalArgumentException on anything
        // else; the source alpha is discarded.
        int base = Color.parseColor(colorHex);
        return Color.argb(alpha, Color.red(base), Color.green(base), Color.blue(base));
    }

    /**
     * Rectangle with a dp corner radius. The stroke is drawn only when strokeColor is non-null,
     * and strokeDp is ignored otherwise.
     */
    public static GradientDrawable roundedBackground(final int fillColor, final float radiusDp, final Context ctx,
                                                     final Integer strokeColor, final float strokeDp) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        // The radius is the whole-pixel value from dp, not the exact product.
        drawable.setCornerRadius(dp(ctx, radiusDp));
        drawable.setColor(fillColor);
        if (strokeColor != null) {
            int stroke = dp(ctx, strokeDp);
            // A stroke that rounds down to 0 px is raised to 1 px so the border does not vanish at
            // low density.
            if (stroke < 1) stroke = 1;
            drawable.setStroke(stroke, strokeColor);
        }
        return drawable;
    }

    /**
     * Mask bit 8 drops the stroke. The stroke width is always 1 dp on this path.
     */
    public static GradientDrawable roundedBackgroundOptional(int fillColor, float radiusDp, Context ctx, Integer strokeColor, int mask) {
        return roundedBackground(fillColor, radiusDp, ctx, (mask & 8) != 0 ? null : strokeColor, 1.0f);
    }

    // 深空 — 蓝黑 + 红
    public static final Palette dark = new Palette(
            Color.parseColor("#121316"), // bg
            Color.parseColor("#1C1E22"), // panel
            Color.parseColor("#22252B"), // panel2
            Color.parseColor("#2A2E36"), // border
            Color.parseColor("#23262D"), // border2
            Color.parseColor("#F2F4F7"), // text
            Color.parseColor("#A9B2BF"), // textDim
            Color.parseColor("#737C89"), // textMuted
            Color.parseColor("#E5483F"), // accent  红
            Color.parseColor("#FF6A5F"), // accent2
            alpha("#E5483F", 0x29),      // accentSoft
            Color.parseColor("#5FF0B0"), // green 翠绿
            alpha("#5FF0B0", 0x2B),      // greenSoft
            Color.parseColor("#FFC857"), // amber
            Color.parseColor("#E5483F"), // red
            Color.parseColor("#FF6A5F"), // redBright
            alpha("#E5483F", 0x29)       // redSoft
    );

    // 暗夜绿
    public static final Palette green = new Palette(
            Color.parseColor("#0E1512"), // bg
            Color.parseColor("#161F1A"), // panel
            Color.parseColor("#1B2A22"), // panel2
            Color.parseColor("#24352C"), // border
            Color.parseColor("#1E2C24"), // border2
            Color.parseColor("#E6FFF2"), // text
            Color.parseColor("#A7D9BF"), // textDim
            Color.parseColor("#7CAB94"), // textMuted
            Color.parseColor("#5FF0B0"), // accent  绿
            Color.parseColor("#7CFFC4"), // accent2
            alpha("#5FF0B0", 0x29),      // accentSoft
            Color.parseColor("#5FF0B0"), // green
            alpha("#5FF0B0", 0x2B),      // greenSoft
            Color.parseColor("#FFC857"), // amber
            Color.parseColor("#E5483F"), // red
            Color.parseColor("#FF6A5F"), // redBright
            alpha("#E5483F", 0x29)       // redSoft
    );

    // 深海蓝
    public static final Palette blue = new Palette(
            Color.parseColor("#101419"), // bg
            Color.parseColor("#191F27"), // panel
            Color.parseColor("#1F262F"), // panel2
            Color.parseColor("#28313C"), // border
            Color.parseColor("#212A34"), // border2
            Color.parseColor("#EAF2FB"), // text
            Color.parseColor("#A9BFD6"), // textDim
            Color.parseColor("#7B90A6"), // textMuted
            Color.parseColor("#85B7EB"), // accent  天蓝
            Color.parseColor("#A8CCF2"), // accent2
            alpha("#85B7EB", 0x2E),      // accentSoft
            Color.parseColor("#5FF0B0"), // green
            alpha("#5FF0B0", 0x2B),      // greenSoft
            Color.parseColor("#FFC857"), // amber
            Color.parseColor("#E5483F"), // red
            Color.parseColor("#FF6A5F"), // redBright
            alpha("#E5483F", 0x29)       // redSoft
    );

    // 暖灰金
    public static final Palette amber = new Palette(
            Color.parseColor("#151312"), // bg
            Color.parseColor("#1E1B19"), // panel
            Color.parseColor("#262220"), // panel2
            Color.parseColor("#302B28"), // border
            Color.parseColor("#282422"), // border2
            Color.parseColor("#F5EFE9"), // text
            Color.parseColor("#CDBCA9"), // textDim
            Color.parseColor("#94897C"), // textMuted
            Color.parseColor("#E0A93E"), // accent  金橙
            Color.parseColor("#F2C05E"), // accent2
            alpha("#E0A93E", 0x2E),      // accentSoft
            Color.parseColor("#5FF0B0"), // green
            alpha("#5FF0B0", 0x2B),      // greenSoft
            Color.parseColor("#FFC857"), // amber
            Color.parseColor("#E5483F"), // red
            Color.parseColor("#FF6A5F"), // redBright
            alpha("#E5483F", 0x29)       // redSoft
    );

    // 暗翠绿 — 深翠绿黑底 + 翡翠绿文字系
    public static final Palette emerald = new Palette(
            Color.parseColor("#0B3B2E"), // bg 深翠绿黑
            Color.parseColor("#12503F"), // panel 深翠绿
            Color.parseColor("#17604B"), // panel2
            Color.parseColor("#1E7058"), // border
            Color.parseColor("#1A6650"), // border2
            Color.parseColor("#EAFFF5"), // text 极浅绿白
            Color.parseColor("#A8DCC4"), // textDim 薄荷绿
            Color.parseColor("#7FB8A0"), // textMuted 淡鼠尾草
            Color.parseColor("#5FF0B0"), // accent 翠绿
            Color.parseColor("#7CFFC4"), // accent2 荧光绿
            alpha("#5FF0B0", 0x33),      // accentSoft
            Color.parseColor("#5FF0B0"), // green
            alpha("#5FF0B0", 0x2B),      // greenSoft
            Color.parseColor("#FFC857"), // amber
            Color.parseColor("#E5483F"), // red
            Color.parseColor("#FF6A5F"), // redBright
            alpha("#E5483F", 0x29)       // redSoft
    );

}
