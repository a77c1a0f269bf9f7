/*
 * Orders strings by String.compareTo's natural order; a null left operand throws
 * NullPointerException.
 */
package com.sydenor.ishowlight.data.sp;

import java.util.Comparator;

public class ComparatorImpl implements Comparator<String> {

    @Override
    public int compare(String lhs, String rhs) {
        return lhs.compareTo(rhs);
    }

}
