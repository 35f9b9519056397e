// Stand-in for the Apollo SDK's global paths (SDK and its native libraries not available): where
// under the data dir its libraries would lie, and the one in use.
package com.UCMobile.Apollo;

public final class Global {
    public static final String[] LIBS_PATHS = {"apollo/libapollo.so", "apollo/libapollo_compat.so"};
    public static String gApolloSoPath;

    private Global() {
    }
}
