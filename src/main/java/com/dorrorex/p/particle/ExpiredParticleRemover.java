/*
 * Runs once per emit tick, posted by ParticleOverlay, and drops each particle the listener reports
 * as expired. Removal goes through the iterator, so the shared list is never changed under a
 * for-each loop.
 */
package com.dorrorex.p.particle;

import java.util.Iterator;

/**
 * 移除已过期的粒子
 */

final class ExpiredParticleRemover implements Runnable {
    final ParticleOverlay overlay;

    ExpiredParticleRemover(ParticleOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public void run() {
        ParticleSystem system = overlay.system;
        Iterator itemIterator = system.particles.iterator();
        while (itemIterator.hasNext()) {
            Particle particle = (Particle) itemIterator.next();
            if (system.listener.shouldRemove(particle)) {
                itemIterator.remove();
            }
        }
    }
}
