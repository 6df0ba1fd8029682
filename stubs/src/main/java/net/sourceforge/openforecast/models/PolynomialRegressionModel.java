package net.sourceforge.openforecast.models;

/**
 * Stands in for OpenForecast's PolynomialRegressionModel: a quadratic y = a + b*x + c*x^2 (the
 * "quadratic regression technique" CapacityPlanning names) fitted by least squares on one named
 * independent variable.
 */
public class PolynomialRegressionModel extends LeastSquaresModel {

	public PolynomialRegressionModel(String independentVariable) {
		super(independentVariable, 2);
	}
}
