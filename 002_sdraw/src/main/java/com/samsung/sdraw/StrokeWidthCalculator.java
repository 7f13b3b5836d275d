/*
 * Computes per-point stroke widths from the length of an (x, y) vector and a pressure value,
 * scaled by the attached Stroke's PressureMode. attach must run first: it captures the stroke, its
 * mode and the paint's stroke width as the base. computeWidth turns length and pressure into
 * factors using the stroke's four-value ranges, and scaleByMode combines them. The result is then
 * smoothed against the stroke's last width and is never below 1.
 */
package com.samsung.sdraw;

import java.util.TreeMap;

final class StrokeWidthCalculator {
	/**
	 * A lazily built table, shared by all instances, mapping each PressureMode ordinal to the case
	 * number that scaleByMode switches on.
	 */
	private static int[] modeOrdinals;
	private Stroke.PressureMode widthMode;
	private Stroke stroke;

	private float baseWidth;

	private TreeMap<Float, Integer> speedHistogram;
	private TreeMap<Float, Integer> pressureHistogram;

	public final void attach(Stroke stroke) {
		this.stroke = stroke;
		this.widthMode = stroke.getPressureMode();
		this.baseWidth = stroke.getPaint().getStrokeWidth();
		// Histograms are created only when statistics are enabled at attach, and they are kept
		// across later attaches.
		if (stroke.isStatisticsEnabled()) {
			if (this.speedHistogram == null)
				this.speedHistogram = new TreeMap<Float, Integer>();
			if (this.pressureHistogram == null)
				this.pressureHistogram = new TreeMap<Float, Integer>();
		}
	}

	public final float computeWidth(float x, float y, float pressure) {
		float speedSize = 1.0F;
		if ((x == 0.0F) && (y == 0.0F)) {
			// A zero vector gets a fixed small factor of 0.1 and is not counted in the histogram.
			speedSize = 0.1F;
		} else {
			float[] speedRange = stroke.getSpeedRange();
			float lowRange = speedRange[0];
			float preaverageRange = speedRange[1];
			float averageRange = speedRange[2];
			float highRange = speedRange[3];

			// The length is clamped to [range[0], range[3]]. Below range[1] or range[2] the factor
			// is 1; otherwise it falls linearly from 1.0 at range[2] to 0.2 at range[3], e.g. with
			// ranges 2 and 10, a length of 6 gives 0.6.
			float len = (float) Math.max(lowRange,
					Math.min(Math.sqrt(x * x + y * y), highRange));
			if ((len < preaverageRange) || (len < averageRange)) {
				speedSize = 1.0F;
			} else {
				speedSize = 0.2F + (0.8F - 0.8F * ((len - averageRange) / (highRange - averageRange)));
			}

			if (stroke.isStatisticsEnabled()) {
				if (speedHistogram != null) {
					// Keys are truncated to two decimals, so 3.14159 is counted under 3.14.
					int n = (int) (len * 100);
					float key = (float) n / 100;
					int i = 0;
					if (speedHistogram.containsKey(key))
						i = speedHistogram.get(key);
					i++;
					speedHistogram.put(key, i);
				}
			}

		}

		float pressureSize = 1.0F;
		if (pressure == 0.0F) {
			pressureSize = 0.1F;
		} else {
			// Hand input ignores the pressure ranges and is never counted in the pressure
			// histogram.
			if (stroke.getInputType() == Stroke.InputType.Hand) {
				pressureSize = stroke.getLineStyle() == Stroke.LineStyle.Brush ? 1.2F : 1.0F;
			} else {
				float[] pressureRange = stroke.getPressureRange();
				float lowRange = pressureRange[0];
				float preaverageRange = pressureRange[1];
				float averageRange = pressureRange[2];
				float highRange = pressureRange[3];

				float len = Math.max(lowRange, Math.min(highRange, pressure));
				if (stroke.getLineStyle() == Stroke.LineStyle.Brush) {
					if (len < preaverageRange)
						pressureSize = 0.6F + 0.3F * ((len - lowRange) / (preaverageRange - lowRange));
					else if (len < averageRange)
						pressureSize = 0.9F + 0.1F * ((len - preaverageRange) / (averageRange - preaverageRange));
					else
						pressureSize = 1.0F + 0.3F * ((len - averageRange) / (highRange - averageRange));
				} else if (len < preaverageRange) {
					// For example, with range[0]=0 and range[1]=0.2, a pressure of 0.1 gives 0.1 +
					// 0.9 * 0.5 = 0.55.
					pressureSize = 0.1F + 0.9F * ((len - lowRange) / (preaverageRange - lowRange));
				} else if (len < averageRange) {
					pressureSize = 1.0F;
				} else {
					pressureSize = 1.0F + 0.2F * ((len - averageRange) / (highRange - averageRange));
				}

				if (stroke.isStatisticsEnabled()) {
					if (pressureHistogram != null) {
						int n = (int) (len * 100);
						float key = (float) n / 100;
						int i = 0;
						if (pressureHistogram.containsKey(key))
							i = pressureHistogram.get(key).intValue();
						i++;
						pressureHistogram.put(key, i);
					}
				}

			}

		}

		float size = 1.0F;
		// The first point ignores speed: if pressureSize beats a 60/40 mix of pressure range[1]
		// and range[2], speed is set to 0.6; otherwise both factors are fixed at 0.4 for Brush or
		// 0.5 for other styles.
		if (stroke.getPoints().size() == 0) {
			float av;
			if (pressureSize > 0.6F * stroke.getPressureRange()[1] + 0.4F
					* stroke.getPressureRange()[2]) {
				speedSize = 0.6F;
			} else if (stroke.getLineStyle() == Stroke.LineStyle.Brush) {
				speedSize = pressureSize = 0.4F;
			} else {
				speedSize = pressureSize = 0.5F;
			}
			av = scaleByMode(speedSize, pressureSize);
			size = av;
		} else {
			// average with the previous width, limiting how fast the width changes
			float av = (stroke.getLastWidth() + scaleByMode(speedSize,
					pressureSize)) / 2;
			// For example, last width 4 and target 10 average to 7, a jump of 3, so the width
			// moves only to 5; a shrinking width below 1 drops by 0.5 instead.
			if (Math.abs(stroke.getLastWidth() - av) > 1.0F) {
				int direction = stroke.getLastWidth() > av ? -1 : 1;
				av = stroke.getLastWidth() + 1.0F * direction;
			} else if ((stroke.getLastWidth() > av)
					&& (stroke.getLastWidth() < 1.0F)) {
				int direction = stroke.getLastWidth() > av ? -1 : 1;
				av = stroke.getLastWidth() + 0.5F * direction;
			}

			size = av;
		}

		// The floor of 1 also covers an unmapped mode, which scales to 0.
		return Math.max(1.0F, size);
	}

	private float scaleByMode(float speedWidthScale, float pressureWidthScale) {
		float s = 0.0F;
		// For example, a base of 10 with SpeedAndPressure, speed 0.6 and pressure 0.8 gives 7.
		switch (modeOrdinals()[widthMode.ordinal()]) {
		case 1:
			s = 1.0F;
			break;
		case 2:
			s = speedWidthScale;
			break;
		case 3:
			s = pressureWidthScale;
			break;
		case 4:
			s = (speedWidthScale + pressureWidthScale) / 2.0F;
		}

		return s * baseWidth;
	}

	private static int[] modeOrdinals() {
		if (modeOrdinals != null)
			return modeOrdinals;

		int[] newOrdinals = new int[Stroke.PressureMode.values().length];
		// If a constant is missing at run time, its slot stays 0, which no case handles.
		try {
			newOrdinals[Stroke.PressureMode.Constant.ordinal()] = 1;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			newOrdinals[Stroke.PressureMode.Pressure.ordinal()] = 3;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			newOrdinals[Stroke.PressureMode.Speed.ordinal()] = 2;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			newOrdinals[Stroke.PressureMode.SpeedAndPressure.ordinal()] = 4;
		} catch (NoSuchFieldError ignored) {
		}

		modeOrdinals = newOrdinals;
		return modeOrdinals;
	}
}
