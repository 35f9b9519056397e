package com.ai.vshare.home.sharecenter.status.vmate.status.view.loadingview.easing;

import android.graphics.PointF;

/**
 * Cubic Bezier curve from (0, 0) to (1, 1) with two control points. setControlPoints must run
 * before interpolate, or startPoint and endPoint are still null.
 */
public abstract class CubicBezierEasing {
    private PointF cubicCoeff = new PointF();
    private PointF startPoint;
    private PointF endPoint;
    private PointF quadraticCoeff = new PointF();
    private PointF linearCoeff = new PointF();

    /**
     * Maps an x value on the curve to the matching y value.
     * 
     * @param v x value, assumed to be between 0 and 1.
     * 
     * @return the y value of the curve at that x.
     */
    public final float interpolate(float v) {
        return sampleY(solveForT(v));
    }

    /**
     * Evaluates the y polynomial of the curve at parameter t.
     * 
     * @param t Curve parameter, between 0 and 1.
     * 
     * @return y value of the curve at t.
     */
    private float sampleY(float t) {
        linearCoeff.y = 3 * startPoint.y;
        quadraticCoeff.y = 3 * (endPoint.y - startPoint.y) - linearCoeff.y;
        // The coefficients make the polynomial a*t + b*t^2 + c*t^3 with a + b + c = 1, so the
        // curve always ends at y = 1 when t = 1.
        cubicCoeff.y = 1 - linearCoeff.y - quadraticCoeff.y;

        return ((cubicCoeff.y * t + quadraticCoeff.y) * t + linearCoeff.y) * t;
    }

    /**
     * Finds the curve parameter t whose x value is p, using Newton's method.
     * 
     * @param p x value on the curve.
     * 
     * @return the approximated curve parameter t.
     */
    private float solveForT(float p) {
        // The first guess is t = x, which is close for most curves because x(t) rises from 0 to 1.
        float dt = p;

        // At most 13 Newton steps. It stops early once x(t) is within 0.001 of p. If it never gets
        // that close, the last estimate is returned.
        for (int i = 1; i < 14; i++) {
            float dp = sampleX(dt) - p;
            if (Math.abs(dp) < 0.001) {
                break;
            }
            // derivativeX reads the x coefficients that sampleX just set on the line above, so
            // sampleX has to run first.
            dt -= dp / derivativeX(dt);
        }

        return dt;
    }

    /**
     * Evaluates the derivative of the x polynomial at parameter p.
     * 
     * @param p Curve parameter.
     * 
     * @return slope of x at p.
     */
    private float derivativeX(float p) {
      return linearCoeff.x + p * (quadraticCoeff.x * 2 + cubicCoeff.x * 3 * p);
    }

    /**
     * Evaluates the x polynomial of the curve at parameter p.
     * 
     * @param p Curve parameter, between 0 and 1.
     * 
     * @return x value of the curve at p.
     */
    private float sampleX(float p) {
        linearCoeff.x = 3 * startPoint.x;
        quadraticCoeff.x = 3 * (endPoint.x - startPoint.x) - linearCoeff.x;
        cubicCoeff.x = 1 - linearCoeff.x - quadraticCoeff.x;

        return ((cubicCoeff.x * p + quadraticCoeff.x) * p + linearCoeff.x) * p;
    }

    /**
     * Sets the two control points of the curve; its end points are (0, 0) and (1, 1).
     * 
     * @param x0 x of the first control point
     * @param y0 y of the first control point
     * @param x1 x of the second control point
     * @param y1 y of the second control point
     */
    public final void setControlPoints(double x0, double y0, double x1, double y1) {
        startPoint = new PointF((float) x0, (float) y0);
        endPoint = new PointF((float) x1, (float) y1);
    }
}
