/*
 * Builds a copy of an Integer or String array without the element at one index; the constructor
 * does all the work and the matching getter returns the result.
 */
package studio.evlafen.appmystash.util;

import java.util.ArrayList;

public class DeleteArrayElement {

    /**
     * Only the array that matches the constructor used gets filled; the other stays empty, so its
     * getter returns a zero-length array.
     */
    private String[] strsStrings = {};
    private Integer[] intsIntegers = {};

    public DeleteArrayElement(Integer[] array, int deleteItem) {
        ArrayList<Integer> arrayList = new ArrayList<Integer>();
        for (int i = 0; i < array.length; i++) {
            // Removal is by position, not by value: an index below zero or at or past the length
            // matches nothing, so the result is a full copy.
            if (i != deleteItem) {
                arrayList.add(array[i]);
            }
        }
        intsIntegers = new Integer[arrayList.size()];
        for (Integer i = 0; i < arrayList.size(); i++) {
            intsIntegers[i] = arrayList.get(i);
        }
    }

    public DeleteArrayElement(String[] array, int deleteItem) {
        ArrayList<String> arrayList = new ArrayList<String>();
        for (int i = 0; i < array.length; i++) {
            if (i != deleteItem) {
                arrayList.add(array[i]);
            }
        }
        strsStrings = new String[arrayList.size()];
        for (Integer i = 0; i < arrayList.size(); i++) {
            strsStrings[i] = arrayList.get(i);
        }
    }

    public String[] getStrings() {
        return strsStrings;
    }

    public Integer[] getIntegers() {
        return intsIntegers;
    }
}
