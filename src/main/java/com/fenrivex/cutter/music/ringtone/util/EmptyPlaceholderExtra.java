/*
 * Adds no members; it only subclasses EmptyPlaceholder, so its instances are EmptyPlaceholders
 * too.
 */
package com.fenrivex.cutter.music.ringtone.util;

public class EmptyPlaceholderExtra extends EmptyPlaceholder {}
