package net.sourceforge.openforecast.models;

/**
 * Stands in for OpenForecast's RegressionModel: a straight line y = a + b*x fitted by least
 * squares on one named independent variable.
 */
public class RegressionModel extends LeastSquaresModel {

	public RegressionModel(String independentVariable) {
		super(independentVariable, 1);
	}
}
