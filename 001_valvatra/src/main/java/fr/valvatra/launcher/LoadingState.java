/*
 * Holds an immutable progress snapshot; a total of zero or less makes it indeterminate, with
 * percentage 0 and an empty amount. Amounts print in mebibytes with a French decimal comma, so
 * 1572864 bytes gives 1,5 Mo.
 */
package fr.valvatra.launcher;

import java.util.Locale;

record LoadingState(String title, String detail, long received, long total) {
    static LoadingState waiting(String title, String detail) {
        return new LoadingState(title, detail, 0, 0);
    }

    boolean determinate() {
        return total > 0;
    }

    int percentage() {
        return determinate()
                ? Math.clamp(received * 100 / total, 0, 100)
                : 0;
    }

    String amount() {
        return determinate()
                ? String.format(Locale.FRANCE, "%.1f Mo / %.1f Mo",
                received / 1_048_576.0, total / 1_048_576.0)
                : "";
    }
}
