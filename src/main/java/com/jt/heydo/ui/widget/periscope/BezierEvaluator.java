/*
 * Interpolates a point along a cubic Bezier curve that runs from the animator's start value to its
 * end value and is bent by the two fixed control points given to the constructor. A fraction of 0
 * returns the start point and a fraction of 1 returns the end point.
 */
package com.jt.heydo.ui.widget.periscope;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

public class BezierEvaluator implements TypeEvaluator<PointF> {

	private PointF pointF1, pointF2;

	public BezierEvaluator(PointF pointF1, PointF pointF2) {
		this.pointF1 = pointF1;
		this.pointF2 = pointF2;
	}

	@Override
	public PointF evaluate(float fraction, PointF startValue, PointF endValue) {
		float f = 1 - fraction;
		PointF point = new PointF();

		point.x = f * f * f * startValue.x + 3 * f * f * fraction * pointF1.x
				+ 3 * f * fraction * fraction * pointF2.x + fraction
				* fraction * fraction * endValue.x;
		point.y = f * f * f * startValue.y + 3 * f * f * fraction * pointF1.y
				+ 3 * f * fraction * fraction * pointF2.y + fraction
				* fraction * fraction * endValue.y;

		return point;
	}
}
