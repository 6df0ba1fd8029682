package net.sourceforge.openforecast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stands in for OpenForecast's DataSet: the data points, in the order they were added.
 */
public class DataSet implements Iterable<DataPoint> {

	private final List<DataPoint> points = new ArrayList<>();

	public boolean add(DataPoint point) {
		return points.add(point);
	}

	public int size() {
		return points.size();
	}

	@Override
	public Iterator<DataPoint> iterator() {
		return points.iterator();
	}
}
