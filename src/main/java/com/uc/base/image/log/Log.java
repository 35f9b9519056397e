/*
 * Static logging facade that forwards each level to a Printer. The only Printer here is the
 * default one, which produces no output: calls with no arguments return at once, and calls with
 * arguments only pass them through String.format.
 */
package com.uc.base.image.log;

public final class Log {
    private static Printer noop = new Printer() {
        public final void verbose(String format, Object... param) {
            if (param == null || param.length == 0) {
                return;
            }
            String.format(format, param);
        }

        public final void debug(String format, Object... param) {
            if (param == null || param.length == 0) {
                return;
            }
            String.format(format, param);
        }

        public final void info(String format, Object... param) {
            if (param == null || param.length == 0) {
                return;
            }
            String.format(format, param);
        }

        public final void warn(String format, Object... param) {
            if (param == null || param.length == 0) {
                return;
            }
            String.format(format, param);
        }

        public final void error(String format, Object... param) {
            if (param == null || param.length == 0) {
                return;
            }
            String.format(format, param);
        }
    };
    /**
     * printer starts as noop and is not reassigned in this class; each static method still checks
     * it for null before forwarding.
     */
    private static Printer printer = noop;

    public interface Printer {
        void verbose(String str, Object... objArr);

        void debug(String str, Object... objArr);

        void info(String str, Object... objArr);

        void warn(String str, Object... objArr);

        void error(String str, Object... objArr);
    }

    public static void verbose(String format, Object... t) {
        if (printer != null) {
            // Callers such as HttpUrlFetcher build the whole message by concatenation and pass no
            // arguments, which the default printer ignores at once.
            printer.verbose(format, t);
        }
    }

    public static void error(String format, Object... t) {
        if (printer != null) {
            printer.error(format, t);
        }
    }

    public static void warn(String format, Object... t) {
        if (printer != null) {
            printer.warn(format, t);
        }
    }

    public static void debug(String format, Object... t) {
        if (printer != null) {
            printer.debug(format, t);
        }
    }

    public static void info(String format, Object... t) {
        if (printer != null) {
            printer.info(format, t);
        }
    }
}
