// Stand-in for the startup SDK's Initializer (not available): the instance the application
// touches at start; there is nothing else to start.
package com.sdk.startup;

public final class Initializer {
    public static final Initializer instance = new Initializer();

    private Initializer() {
    }
}
