/*
 * Checks NumberRange, which parses a comma-separated list of numbers and inclusive a-b ranges and
 * hands them out one by one through hasMoreElements and nextElement. Parse errors surface in the
 * constructor rather than during enumeration.
 */
package com.brilador.sims.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import org.junit.jupiter.api.Test;

/** The range expressions of loganalyzer_thresoldmaster's port and ip columns. */
class NumberRangeTest {

	/**
	 * Drains the enumeration into a list, so each test compares the whole sequence at once.
	 */
	private static List<Long> numbers(String expr) {
		List<Long> list = new ArrayList<>();
		NumberRange range = new NumberRange(expr);
		while (range.hasMoreElements()) {
			list.add(range.nextElement());
		}
		return list;
	}

	@Test
	void enumeratesNumbersAndRangesInTheOrderWritten() {
		// Spaces around commas and dashes are allowed. Values keep the order they were written in,
		// and a range expands in ascending order, so 8000 - 8002 gives three values.
		assertEquals(List.of(443L, 80L, 8000L, 8001L, 8002L), numbers("443, 80,8000 - 8002"));
		// Values beyond the int range are kept as longs.
		assertEquals(List.of(3221225985L, 3221225986L), numbers("3221225985-3221225986"));
		assertEquals(List.of(7L), numbers("7-7"));
		// A range whose end is below its start yields nothing, not an error.
		assertEquals(List.of(), numbers("9-8"));
	}

	@Test
	void rejectsWhatIsNoNumberAndStopsAtTheEnd() {
		assertThrows(NumberFormatException.class, () -> new NumberRange("80,x"));
		assertThrows(NumberFormatException.class, () -> new NumberRange("1-"));
		// Even an empty expression is rejected when the object is built.
		assertThrows(NumberFormatException.class, () -> new NumberRange(""));
		NumberRange range = new NumberRange("5");
		// After the only value is taken, another call throws instead of returning a value.
		range.nextElement();
		assertFalse(range.hasMoreElements());
		assertThrows(NoSuchElementException.class, range::nextElement);
	}
}
