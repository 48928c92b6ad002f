/*
 * Wraps one int in a public field that any holder can change.
 */
package com.fenrivex.cutter.music.ringtone.util;

public class IntValueHolder {
    public int value;

    public IntValueHolder(int value) {
        this.value = value;
    }
}
