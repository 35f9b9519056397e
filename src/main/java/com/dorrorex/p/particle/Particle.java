/*
 * Moves one particle along a ballistic path from its origin. Velocity is fixed from speed and
 * angle at construction, and time is counted in seconds from the first update() or getProgress()
 * call, whichever comes first.
 */
package com.dorrorex.p.particle;

/**
 * Particle class represents a particle.
 */

public final class Particle<T> {

    public T value;
    private final float originX;
    private final float originY;
    private final float gravity;
    private final float speed;
    private final float angle;
    private final float lifetime;
    private final float velocityX;
    private final float velocityY;
    public float posX;
    public float posY;
    private boolean started;
    private double startTime;

    public Particle(T value, float originX, float originY, float gravity, float speed, float angle, float lifetime) {
        this.value = value;
        this.originX = originX;
        this.originY = originY;
        this.gravity = gravity;
        this.speed = speed;
        this.angle = angle;
        this.lifetime = lifetime;
        // The angle is in radians, as Math.cos/sin expect; for example, speed 100 at angle 0 gives
        // velocity (100, 0).
        this.velocityX = (float) (speed * Math.cos(angle));
        this.velocityY = (float) (speed * Math.sin(angle));
    }

    /**
     * The clock starts lazily, so a particle created now but first updated later begins at its
     * origin at that later moment.
     */
    private void ensureStarted() {
        if (!started) {
            started = true;
            startTime = now();
        }
    }

    public final void update() {
        ensureStarted();
        double t = now() - startTime;

        // Update position
        posX = (float) (originX + velocityX * t);
        // Gravity adds 0.5·g·t² along y; with g 200 and t 0.5 this adds 25 units on top of the
        // straight-line motion.
        posY = (float) (originY + velocityY * t + gravity * 0.5f * t * t);
    }

    public final double getProgress() {
        ensureStarted();
        double t = now() - startTime;

        // Values above 1 mean the lifetime has passed; for example, 0.9 s into a 0.6 s lifetime
        // gives 1.5.
        return t / lifetime;
    }

    /**
     * nanoTime has no fixed origin, so this value only makes sense as a difference between two
     * calls.
     */
    private static double now() {
        return System.nanoTime() / 1e9;
    }
}
