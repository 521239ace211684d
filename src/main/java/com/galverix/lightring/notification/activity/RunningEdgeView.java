/*
 * Draws a red, blurred segment 180 px long that runs clockwise around the view's edge, in steps
 * driven by a looping integer animator. Positions are measured along the perimeter: top side 0..w,
 * right side w..w+h, bottom side w+h..2w+h, left side 2w+h..2(w+h). Each time the animated integer
 * changes, `updateAnim` advances the segment and works out `middle`, and `drawEdge` turns `start`,
 * `middle` and `end` into one or two rectangles.
 */
package com.galverix.lightring.notification.activity;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.galverix.lightring.notification.utils.LogUtils;

public class RunningEdgeView extends EdgeView implements ValueAnimator.AnimatorUpdateListener {
	private int start, middle, end, startM, middleM, endM;
	private int repeatedTime;
	private int totalRepeat;

	public RunningEdgeView(Context context, LightingEdgeParams builder) {
		super(context, builder);
		needCreateEdge = false;
		middle = start = 0;
		// Setting `end` to 180 fixes the segment's length, and every later step moves `start` and
		// `end` together.
		end = 180;
		middleM = startM = 0;
		endM = 180;
		repeatedTime = 0;
	}

	@Override
	protected void initAnimator() {
		// With a 1000 ms pass and REVERSE mode, the value runs 0→40→0… A duration of 5000 gives 5
		// repeats, so 6 passes in all.
		animator = ValueAnimator.ofInt(0, 40);
		animator.setDuration(1000);
		totalRepeat = builder.getDuration() / 1000;
		animator.setRepeatCount(totalRepeat);
		animator.setRepeatMode(ValueAnimator.REVERSE);
		animator.setInterpolator(new LinearInterpolator());
		animator.addUpdateListener(this);
	}

	// Moves both running segments 15px further along the view's perimeter,
	// wrapping around once a full loop is done.
	@Override
	protected void updateAnim(float w, float h, float factor) {
		// The factor only counts how often an end value of 0 or 40 is reached. The movement per
		// call is always 15 px.
		if (factor == 0 || factor == 40) {
			repeatedTime++;
		}
		start += 15;
		end += 15;
		
		// When `middle == start`, the segment lies on one side. Otherwise `middle` holds its
		// length before the next corner. With w=400, h=800, start=300 and end=480, end ≤ 1200 and
		// start < w, so middle = 100.
		if (end <= w) {
			middle = start;
		} else if (end <= w + h) {
			if (start >= w) {
				middle = start;
			} else {
				middle = (int) w - start;
			}
		} else if (end <= 2 * w + h) {
			if (start >= w + h) {
				middle = start;
			} else {
				middle = (int) (w + h) - start;
			}
		} else if (end <= 2 * (w + h)) {
			if (start >= 2 * w + h) {
				middle = start;
			} else {
				middle = (int) (2 * w + h) - start;
			}
		} else if (end > 2 * (w + h)) {
			if (start >= 2 * (w + h)) {
				// Once `start` passes the full perimeter, both ends drop by one perimeter, so the
				// segment carries on from the top-left corner with its length unchanged.
				start -= (int) (2 * (w + h));
				end -= (int) (2 * (w + h));
				middle = start;
			} else {
				middle = (int) (2 * (w + h)) - start;
			}
		}

		// A second segment advances the same way, but the sides are taken height first.
		startM += 15;
		endM += 15;
		if (endM <= h) {
			middleM = startM;
		} else if (endM <= w + h) {
			if (startM >= h) {
				middleM = startM;
			} else {
				middleM = (int) h - startM;
			}
		} else if (endM <= 2 * h + w) {
			if (startM >= w + h) {
				middleM = startM;
			} else {
				middleM = (int) (w + h) - startM;
			}
		} else if (endM <= 2 * (w + h)) {
			if (startM >= 2 * h + w) {
				middleM = startM;
			} else {
				middleM = (int) (2 * h + w) - startM;
			}
		} else if (endM > 2 * (w + h)) {
			if (startM >= 2 * (w + h)) {
				startM -= (int) (2 * (w + h));
				endM -= (int) (2 * (w + h));
				middleM = startM;
			} else {
				middleM = (int) (2 * (w + h)) - startM;
			}
		}
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		try {
			Object value = animator.getAnimatedValue();
			if (value != null) {
				int factor = (Integer) value;
				// `updateAnim` runs only when the integer value changes, so repeated frames with
				// the same value do not move the segment.
				if (lastestFactor != factor) {
					lastestFactor = factor;
					updateAnim(width, height, factor);
					invalidate(0, 0, width, height);
				}
			}
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	@Override
	protected void drawEdge(Canvas canvas, Paint paint) {
		paint.setColor(Color.RED);
		float edgeWidth = builder.getEdgeWidth();
		// The blur mask filter is drawn on a software layer. OUTER paints the glow only outside
		// the rectangles, with a radius of the edge width plus 5.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		paint.setMaskFilter(new BlurMaskFilter(builder.getEdgeWidth() + 5, BlurMaskFilter.Blur.OUTER));

		if (middle == start) {
			if (start < width) {
				canvas.drawRect(start, 0, end, edgeWidth, paint);
			} else if (start < width + height) {
				canvas.drawRect(width - edgeWidth, start - width, width, end - width, paint);
			} else if (start < width * 2 + height) {
				canvas.drawRect(width * 2 + height - end, height - edgeWidth, width * 2 + height - start, height, paint);
			} else if (start < (width + height) * 2) {
				canvas.drawRect(0, (width + height) * 2 - end, edgeWidth, (width + height) * 2 - start, paint);
			}

		} else {
			// The segment crosses a corner, so two rectangles are drawn. Using the example above,
			// the top runs from 300 to 400 and the right side from 0 to 80.
			if (start < width) {
				canvas.drawRect(start, 0, width, edgeWidth, paint);
				canvas.drawRect(width - edgeWidth, 0, width, end - width, paint);
			} else if (start < width + height) {
				canvas.drawRect(width - edgeWidth, start - width, width, height, paint);
				canvas.drawRect(width * 2 + height - end, height - edgeWidth, width, height, paint);
			} else if (start < width * 2 + height) {
				canvas.drawRect(0, height - edgeWidth, width * 2 + height - start, height, paint);
				canvas.drawRect(0, (width + height) * 2 - end, edgeWidth, height, paint);
			} else if (start < (width + height) * 2) {
				canvas.drawRect(0, 0, edgeWidth, (width + height) * 2 - start, paint);
				canvas.drawRect(0, 0, end - (width + height) * 2, edgeWidth, paint);
			}
		}
	}
}
