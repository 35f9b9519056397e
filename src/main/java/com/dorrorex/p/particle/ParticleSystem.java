/*
 * Holds the shared particle list and the four ranges that seed each new particle. advance() moves
 * every particle to the current time and hands the list to the listener, which also decides which
 * particles expire.
 */
package com.dorrorex.p.particle;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * ParticleSystem class represents a particle system.
 */

public final class ParticleSystem<T> {

    public RandomRange gravityRange;
    public RandomRange speedRange;
    public RandomRange angleRange;
    public RandomRange lifetimeRange;
    /**
     * Items are added by the overlay's emit loop and removed by ExpiredParticleRemover, both
     * posted on the anchor view's thread.
     */
    List<Particle<T>> particles = new ArrayList<>();
    EmitterListener<T> listener;

    public ParticleSystem(EmitterListener<T> listener) {
        this.listener = listener;
    }

    /**
     * Each particle's clock starts on its first update here, not when it was created.
     */
    public final void advance() {
        for (Particle<T> particle : particles) {
            particle.update();
        }
        listener.onUpdate(particles);
    }

    /**
     * EmitterListener receives the updated particles and decides which particles expire.
     */
    public interface EmitterListener<T> {
        void onUpdate(List<Particle<T>> particles);

        boolean shouldRemove(Particle<T> particle);
    }

    /**
     * RandomRange class represents a random value in an interval.
     */
    public static final class RandomRange {

        private float min;
        private float max;

        public RandomRange(float min, float max) {
            this.min = min;
            this.max = max;
        }

        public final float nextValue() {
            final float min = this.min;
            final float max = this.max;
            float fraction = new Random().nextFloat();
            // This is linear interpolation; for example, min 2, max 6 and fraction 0.25 give 3.
            return min * (1 - fraction) + max * fraction;
        }
    }
}
