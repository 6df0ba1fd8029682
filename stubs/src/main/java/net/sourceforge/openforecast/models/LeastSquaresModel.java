package net.sourceforge.openforecast.models;

import net.sourceforge.openforecast.DataPoint;
import net.sourceforge.openforecast.DataSet;

/**
 * Part of the OpenForecast stand-in: a least-squares polynomial fit of y on one named independent
 * variable. x is centred on its mean and scaled by its spread before the normal equations are
 * solved, so that large x values such as day numbers keep their precision. The order falls to the
 * number of distinct x values less one when there are fewer points.
 */
abstract class LeastSquaresModel {

	private final String variable;
	private final int order;
	private double mean;
	private double scale = 1;
	private double[] coefficients;

	LeastSquaresModel(String variable, int order) {
		this.variable = variable;
		this.order = order;
	}

	public void init(DataSet data) {
		int n = data.size();
		double[] x = new double[n];
		double[] y = new double[n];
		int i = 0;
		for (DataPoint point : data) {
			x[i] = point.getIndependentValue(variable);
			y[i++] = point.getDependentValue();
		}
		if (n == 0) {
			throw new IllegalArgumentException("No observations to fit");
		}
		double sum = 0, min = x[0], max = x[0];
		for (double value : x) {
			sum += value;
			min = Math.min(min, value);
			max = Math.max(max, value);
		}
		mean = sum / n;
		scale = max > min ? (max - min) / 2 : 1;
		int degree = Math.min(order, (int) java.util.Arrays.stream(x).distinct().count() - 1);
		int m = degree + 1;
		double[][] a = new double[m][m + 1];
		for (int k = 0; k < n; k++) {
			double u = (x[k] - mean) / scale;
			double[] powers = new double[2 * m];
			powers[0] = 1;
			for (int p = 1; p < powers.length; p++) {
				powers[p] = powers[p - 1] * u;
			}
			for (int r = 0; r < m; r++) {
				for (int c = 0; c < m; c++) {
					a[r][c] += powers[r + c];
				}
				a[r][m] += powers[r] * y[k];
			}
		}
		coefficients = solve(a);
	}

	/** Gaussian elimination with partial pivoting of the augmented matrix a. */
	private static double[] solve(double[][] a) {
		int m = a.length;
		for (int col = 0; col < m; col++) {
			int pivot = col;
			for (int r = col + 1; r < m; r++) {
				if (Math.abs(a[r][col]) > Math.abs(a[pivot][col])) {
					pivot = r;
				}
			}
			double[] row = a[col];
			a[col] = a[pivot];
			a[pivot] = row;
			for (int r = col + 1; r < m; r++) {
				double f = a[r][col] / a[col][col];
				for (int c = col; c <= m; c++) {
					a[r][c] -= f * a[col][c];
				}
			}
		}
		double[] result = new double[m];
		for (int r = m - 1; r >= 0; r--) {
			double value = a[r][m];
			for (int c = r + 1; c < m; c++) {
				value -= a[r][c] * result[c];
			}
			result[r] = value / a[r][r];
		}
		return result;
	}

	public double forecast(double x) {
		if (coefficients == null) {
			throw new IllegalStateException("Model not initialised: call init first");
		}
		double u = (x - mean) / scale;
		double y = 0;
		for (int p = coefficients.length - 1; p >= 0; p--) {
			y = y * u + coefficients[p];
		}
		return y;
	}

	/** Sets each point's dependent value to the model's forecast at its independent value. */
	public void forecast(DataSet data) {
		for (DataPoint point : data) {
			point.setDependentValue(forecast(point.getIndependentValue(variable)));
		}
	}

	@Override
	public String toString() {
		StringBuilder text = new StringBuilder(getClass().getSimpleName()).append(": y =");
		for (int p = 0; coefficients != null && p < coefficients.length; p++) {
			text.append(p == 0 ? " " : " + ").append(coefficients[p]).append(p == 0 ? "" : p == 1 ? "*u" : "*u^" + p);
		}
		return text.append(", u = (").append(variable).append(" - ").append(mean).append(") / ").append(scale).toString();
	}
}
