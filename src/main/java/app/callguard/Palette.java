/*
 * Holds seventeen int colours for the interface as an immutable value type. equals compares every
 * field. hashCode folds the same fields in declaration order, so palettes that are equal give
 * equal hashes. toString prints each field with its name.
 */
package app.callguard;

/** 界面配色。 */
public final class Palette {
    /**
     * Each colour is a plain int, and nothing here checks or converts its range.
     */
    public final int background;
    public final int card;
    public final int card2;
    public final int line;
    public final int lineSoft;
    public final int t1;
    public final int t2;
    public final int t3;
    public final int accent;
    public final int accentHot;
    public final int accentDim;
    public final int green;
    public final int greenDim;
    public final int amber;
    public final int danger;
    public final int dangerHot;
    public final int dangerDim;
    /**
     * Arguments follow field order. All seventeen are int, so swapping two of them still compiles
     * and goes unnoticed.
     */
    public Palette(int background, int card, int card2, int line, int lineSoft, int t1, int t2, int t3, int accent, int accentHot, int accentDim, int green, int greenDim, int amber, int danger, int dangerHot, int dangerDim) {
        this.background = background;
        this.card = card;
        this.card2 = card2;
        this.line = line;
        this.lineSoft = lineSoft;
        this.t1 = t1;
        this.t2 = t2;
        this.t3 = t3;
        this.accent = accent;
        this.accentHot = accentHot;
        this.accentDim = accentDim;
        this.green = green;
        this.greenDim = greenDim;
        this.amber = amber;
        this.danger = danger;
        this.dangerHot = dangerHot;
        this.dangerDim = dangerDim;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        // A null other fails this instanceof check, so equals(null) returns false.
        if (!(other instanceof Palette)) return false;
        Palette that = (Palette) other;
        // Fields are compared in declaration order, and the first difference returns false.
        if (this.background != that.background) return false;
        if (this.card != that.card) return false;
        if (this.card2 != that.card2) return false;
        if (this.line != that.line) return false;
        if (this.lineSoft != that.lineSoft) return false;
        if (this.t1 != that.t1) return false;
        if (this.t2 != that.t2) return false;
        if (this.t3 != that.t3) return false;
        if (this.accent != that.accent) return false;
        if (this.accentHot != that.accentHot) return false;
        if (this.accentDim != that.accentDim) return false;
        if (this.green != that.green) return false;
        if (this.greenDim != that.greenDim) return false;
        if (this.amber != that.amber) return false;
        if (this.danger != that.danger) return false;
        if (this.dangerHot != that.dangerHot) return false;
        if (this.dangerDim != that.dangerDim) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // The hash starts from background times 31. Each middle field is then combined through
        // HashUtil.accumulateHash with multiplier 31.
        int result = Integer.hashCode(this.background) * 31;
        result = HashUtil.accumulateHash(this.card, result, 31);
        result = HashUtil.accumulateHash(this.card2, result, 31);
        result = HashUtil.accumulateHash(this.line, result, 31);
        result = HashUtil.accumulateHash(this.lineSoft, result, 31);
        result = HashUtil.accumulateHash(this.t1, result, 31);
        result = HashUtil.accumulateHash(this.t2, result, 31);
        result = HashUtil.accumulateHash(this.t3, result, 31);
        result = HashUtil.accumulateHash(this.accent, result, 31);
        result = HashUtil.accumulateHash(this.accentHot, result, 31);
        result = HashUtil.accumulateHash(this.accentDim, result, 31);
        result = HashUtil.accumulateHash(this.green, result, 31);
        result = HashUtil.accumulateHash(this.greenDim, result, 31);
        result = HashUtil.accumulateHash(this.amber, result, 31);
        result = HashUtil.accumulateHash(this.danger, result, 31);
        result = HashUtil.accumulateHash(this.dangerHot, result, 31);
        // dangerDim is added to the running result as the last step rather than passed through
        // accumulateHash.
        return Integer.hashCode(this.dangerDim) + result;
    }

    @Override
    public final String toString() {
        // background is labelled "bg" here. Every other field uses its own name.
        return "Palette(bg=" + this.background + ", card=" + this.card + ", card2=" + this.card2 + ", line=" + this.line + ", lineSoft=" + this.lineSoft + ", t1=" + this.t1 + ", t2=" + this.t2 + ", t3=" + this.t3 + ", accent=" + this.accent + ", accentHot=" + this.accentHot + ", accentDim=" + this.accentDim + ", green=" + this.green + ", greenDim=" + this.greenDim + ", amber=" + this.amber + ", danger=" + this.danger + ", dangerHot=" + this.dangerHot + ", dangerDim=" + this.dangerDim + ")";
    }
}
