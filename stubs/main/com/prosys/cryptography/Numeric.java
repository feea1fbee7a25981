package com.prosys.cryptography;

/**
 * Stand-in for an outside library that no package registry serves. It keeps the one call the app
 * makes: a number computed from the value and the key, returned as its digits. It is not the
 * library's own algorithm.
 */
public class Numeric {

    public static String encrypt(int value, int key) {
        long mixed = ((long) value * 31 + (long) key * 7919) % 1000000;
        return String.format("%06d", Math.abs(mixed));
    }
}
