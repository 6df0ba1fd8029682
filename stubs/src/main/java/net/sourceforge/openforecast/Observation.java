package net.sourceforge.openforecast;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for OpenForecast's Observation: a DataPoint that holds its values.
 */
public class Observation implements DataPoint {

	private double dependentValue;
	private final Map<String, Double> independentValues = new HashMap<>();

	public Observation(double dependentValue) {
		this.dependentValue = dependentValue;
	}

	@Override
	public void setDependentValue(double value) {
		dependentValue = value;
	}

	@Override
	public double getDependentValue() {
		return dependentValue;
	}

	@Override
	public void setIndependentValue(String name, double value) {
		independentValues.put(name, value);
	}

	@Override
	public double getIndependentValue(String name) {
		Double value = independentValues.get(name);
		if (value == null) {
			throw new IllegalArgumentException("No independent variable " + name);
		}
		return value;
	}
}
