// Stand-in for the Muse player SDK's player config (SDK not available; the obfuscated names are
// kept as the callers write them): callers only test a player-args tag for this type.
package com.uc.muse.a_2;

public class a_3 {
}
