/*
 * Converts whole pounds to stones at 0.071429 per pound, so 28 pounds gives 2.000012.
 */
package com.qualavo.utils;

public class UnitsHelper {
    public static double poundsToStones(int valueInPounds) {
        return valueInPounds * 0.071429;
    }
}
