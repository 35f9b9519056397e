// Stand-in for the Apollo player SDK's demuxed sample (SDK not available).
package com.uc.apollo.media.codec;

public class ParticleLayer {
    public byte[] data;
    public long pts;
}
