/*
 * Keeps one shared, fixed list of codepages and finds entries either by list position or by
 * codepage ID, which differ because the IDs skip numbers.
 */
package com.ralvofen.system;

import java.util.ArrayList;
import java.util.Arrays;

public class Codepages {
    static private ArrayList<Codepage> list = new ArrayList<Codepage>(Arrays.asList(
            new Codepage(1, "iso-8859-1"),
            new Codepage(2, "iso-8859-2"),
            new Codepage(3, "iso-8859-3"),
            new Codepage(5, "iso-8859-5"),
            new Codepage(7, "iso-8859-7"),
            new Codepage(9, "iso-8859-9"),
            new Codepage(13, "iso-8859-13"),
            new Codepage(15, "iso-8859-15"),
            new Codepage(16, "iso-8859-16"),
            new Codepage(80, "koi8-r"),
            new Codepage(85, "koi8-u")
    ));

    /**
     * Returns the shared list itself, so changes made through it affect every caller.
     */
    public static ArrayList<Codepage> toList() {
        return Codepages.list;
    }

    public static Codepage get(int index) {
        return Codepages.list.get(index);
    }

    /**
     * Linear search: ID 80 gives position 9, and an unknown ID such as 4 gives -1.
     */
    public static int getPosition(int id) {
        for (int i = 0; i < Codepages.list.size(); i++) {
            if (Codepages.list.get(i).ID == id) {
                return i;
            }
        }

        return -1;
    }
}
