package com.brilador.sims.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Enumerates the numbers of a range expression, comma-separated numbers and from-to ranges such as
 * "80,443,8000-8010" (ports) or "3232235777-3232235780" (IP addresses as numbers), in the order
 * written, each range with both ends. A part that is not a number or range throws
 * NumberFormatException from the constructor; nextElement past the end throws
 * NoSuchElementException.
 */
public class NumberRange implements Enumeration<Long> {

    private final long[][] ranges;
    private int index = 0;
    private long next;

    public NumberRange(String rangeExpr) {
        String[] parts = rangeExpr.split(",");
        ranges = new long[parts.length][];
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i].trim();
            int dash = part.indexOf('-', 1);
            long from = Long.parseLong((dash < 0 ? part : part.substring(0, dash)).trim());
            long to = (dash < 0) ? from : Long.parseLong(part.substring(dash + 1).trim());
            ranges[i] = new long[] { from, to };
        }
        next = (ranges.length > 0) ? ranges[0][0] : 0;
    }

    @Override
    public boolean hasMoreElements() {
        while (index < ranges.length && next > ranges[index][1]) {
            index++;
            if (index < ranges.length) {
                next = ranges[index][0];
            }
        }
        return index < ranges.length;
    }

    @Override
    public Long nextElement() {
        if (!hasMoreElements()) {
            throw new NoSuchElementException("NumberRange:: no more numbers");
        }
        return next++;
    }
}
