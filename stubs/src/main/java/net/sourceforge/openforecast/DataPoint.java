package net.sourceforge.openforecast;

/**
 * Stands in for OpenForecast's DataPoint (no registry serves OpenForecast): one dependent value y
 * and its named independent values.
 */
public interface DataPoint {

	void setDependentValue(double value);

	double getDependentValue();

	void setIndependentValue(String name, double value);

	double getIndependentValue(String name);
}
