/*
 * Chooses the pack sizes a picker offers for the user's current product and country, and prepares
 * them as an index range plus display strings. initMap, called at the start of init, fills five
 * country-keyed maps (fat binder, carb blocker, sticks, max strength, capsules) from the
 * per-country arrays. init then reads the country code and product id from a SessionHandler, picks
 * one array by product and country with a default when the country is absent, and derives the
 * public picker fields from it. Map values are these same field arrays, not copies.
 */
package com.qualavo.utils;

import com.qualavo.app.Constants;
import com.qualavo.app.SessionHandler;
import com.qualavo.model.Tag;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * A simple helper class to display the NumberPicker
 */
public class TabletsDialogHelper {

    // Defaults
    final Integer[] tablets = {30, 60, 120, 180};
    /**
     * Default lists used when the stored country has no entry in the relevant map; sticks and
     * capsules also serve as the entries for several countries in initMap.
     */
    final Integer[] sticks = {90};
    final Integer[] capsules = {60, 120};
    final Integer[] maxStrength = {40, 120};

    /**
     * Norway and Sweden each use one array for both the fat binder and the carb blocker product.
     */
    final Integer[] tabletsNo = {60, 180};
    final Integer[] noMaxStrength = {120};

    final Integer[] tabletsSv = {60, 180};

    final Integer[] tabletsGr = {180};
    final Integer[] grMaxStrength = {120};

    // ENGLISH
    final Integer[] englishFatBinderTablets = {30, 60, 120, 180};
    final Integer[] englishCarbBlockerTablets = {60};
    final Integer[] englishSticks = {15, 30, 90};

    //Belgium
    final Integer[] beFatBinderTablets = {60, 120, 180};
    final Integer[] beCarbBlockerTablets = {60};
    final Integer[] beSticks = {90};
    final Integer[] beCapsules = {60, 120};
    final Integer[] beMaxStrength = {120};

    // NETHERLANDS
    final Integer[] nlFatBinderTablets = {60, 180};
    final Integer[] nlCarbBlockerTablets = {60};
    final Integer[] nlSticks = {30, 90};
    final Integer[] nlMaxStrength = {120};

    // SWITZERLAND
    final Integer[] chFatBinderTablets = {60, 180};

    // TURKEY
    final Integer[] trFatBinderTablets = {180};

    /**
     * Keyed by Tag country names; Switzerland and Turkey appear only in the fat binder map, so for
     * them every other product falls back to a default list.
     */
    final Map<String, Integer[]> countryTabletsFatBinderMap = new HashMap<String, Integer[]>();
    final Map<String, Integer[]> countryTabletsCarbBlockerMap = new HashMap<String, Integer[]>();
    final Map<String, Integer[]> countrySticksMap = new HashMap<String, Integer[]>();
    final Map<String, Integer[]> countryCapsulesMap = new HashMap<String, Integer[]>();

    final Map<String, Integer[]> countryMaxStrengthMap = new HashMap<String, Integer[]>();


    /**
     * Picker state read after init: minValue and maxValue bound an index into displayedValues,
     * value is the starting index, and displayedValuesInt is the chosen array.
     */
    public int minValue = 0;
    public int maxValue;
    public int value = 0;
    public Integer[] displayedValuesInt;
    public String[] displayedValues;


    /**
     * Must run before any lookup; init calls it each time, and repeated puts only replace entries
     * with the same arrays.
     */
    void initMap() {
        countryTabletsFatBinderMap.put(Tag.no.name(), tabletsNo);
        countryTabletsCarbBlockerMap.put(Tag.no.name(), tabletsNo);

        countrySticksMap.put(Tag.no.name(), sticks);
        countryMaxStrengthMap.put(Tag.no.name(), noMaxStrength);
        countryCapsulesMap.put(Tag.no.name(), capsules);


        countryTabletsFatBinderMap.put(Tag.sv.name(), tabletsSv);
        countryTabletsCarbBlockerMap.put(Tag.sv.name(), tabletsSv);

        countrySticksMap.put(Tag.sv.name(), sticks);
        countryMaxStrengthMap.put(Tag.sv.name(), maxStrength);
        countryCapsulesMap.put(Tag.sv.name(), capsules);

        //GREECE
        countryTabletsFatBinderMap.put(Tag.gr.name(), tabletsGr);
        countryTabletsCarbBlockerMap.put(Tag.gr.name(), tabletsGr);

        countrySticksMap.put(Tag.gr.name(), sticks);
        countryMaxStrengthMap.put(Tag.gr.name(), grMaxStrength);
        countryCapsulesMap.put(Tag.gr.name(), capsules);

        //ENGLISH
        countryTabletsFatBinderMap.put(Tag.gb.name(), englishFatBinderTablets);
        countryTabletsCarbBlockerMap.put(Tag.gb.name(), englishCarbBlockerTablets);

        countrySticksMap.put(Tag.gb.name(), englishSticks);
        countryMaxStrengthMap.put(Tag.gb.name(), maxStrength);
        countryCapsulesMap.put(Tag.gb.name(), capsules);

        //BELGIUM
        countryTabletsFatBinderMap.put(Tag.be.name(), beFatBinderTablets);
        countryTabletsCarbBlockerMap.put(Tag.be.name(), beCarbBlockerTablets);

        countrySticksMap.put(Tag.be.name(), beSticks);
        countryMaxStrengthMap.put(Tag.be.name(), beMaxStrength);

        countryCapsulesMap.put(Tag.be.name(), beCapsules);

        //NETHERLANDS
        countryTabletsFatBinderMap.put(Tag.nl.name(), nlFatBinderTablets);
        countryTabletsCarbBlockerMap.put(Tag.nl.name(), nlCarbBlockerTablets);
        countrySticksMap.put(Tag.nl.name(), nlSticks);
        countryMaxStrengthMap.put(Tag.nl.name(), nlMaxStrength);
        countryCapsulesMap.put(Tag.nl.name(), capsules);

        //SWITZERLAND
        countryTabletsFatBinderMap.put(Tag.ch.name(), chFatBinderTablets);

        //TURKEY
        countryTabletsFatBinderMap.put(Tag.tr.name(), trFatBinderTablets);
    }

    public void init(SessionHandler sSessionHandler) {
        initMap();
        String countryCode = sSessionHandler.getStringPreference(Tag.countryCode.name());
        // otherProducts must hold a decimal integer, or parseInt throws NumberFormatException; ids
        // other than 2, 3, 4 and the two Constants values take the default branch.
        int productID = Integer.parseInt(sSessionHandler.otherProducts);
        switch (productID) {
            case 2: {
                // With no stored country, or one missing from the chosen map, cases 2, 3, 5 and 6
                // fall back to the default tablets list and case 4 falls back to sticks.
                if (countryTabletsFatBinderMap.containsKey(countryCode))
                    displayedValuesInt = countryTabletsFatBinderMap.get(countryCode);
                else
                    displayedValuesInt = tablets;
                break;
            }
            // Example: country "ch" with product 3 has no carb blocker entry, so the picker shows
            // the default 30, 60, 120, 180.
            case 3: {
                if (countryTabletsCarbBlockerMap.containsKey(countryCode))
                    displayedValuesInt = countryTabletsCarbBlockerMap.get(countryCode);
                else
                    displayedValuesInt = tablets;
                break;
            }
            case 4: {
                if (countrySticksMap.containsKey(countryCode))
                    displayedValuesInt = countrySticksMap.get(countryCode);
                else
                    displayedValuesInt = sticks;
                break;
            }
            case Constants.MAX_STRENGTH: {
                if (countryMaxStrengthMap.containsKey(countryCode))
                    displayedValuesInt = countryMaxStrengthMap.get(countryCode);
                else
                    displayedValuesInt = tablets;
                break;
            }
            case Constants.CAPSULES: {
                if (countryCapsulesMap.containsKey(countryCode))
                    displayedValuesInt = countryCapsulesMap.get(countryCode);
                else
                    displayedValuesInt = tablets;
                break;
            }
            default:
                // Unknown product ids use the UK carb blocker list, a single entry of 60, whatever
                // the country.
                displayedValuesInt = countryTabletsCarbBlockerMap.get(Tag.gb.name());
        }


        // maxValue is the last index; a one-element list such as {180} gives 0, so the picker can
        // only show index 0.
        maxValue = displayedValuesInt.length - 1;

        // Sorts in place, so it reorders the field array that the maps also hold; every array here
        // is already declared in ascending order.
        Arrays.sort(displayedValuesInt);
        // Strips the brackets Arrays.toString adds and splits on commas with surrounding spaces:
        // {60, 180} becomes "[60, 180]", then "60, 180", then the strings "60" and "180".
        displayedValues = Arrays.toString(displayedValuesInt).replaceAll("(?:\\[?)([-\\d]+)(?:\\]?)", "$1").split("\\s*,\\s*");

    }
}
