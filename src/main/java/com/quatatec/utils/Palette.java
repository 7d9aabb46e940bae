package com.quatatec.utils;

import android.graphics.Color;

import java.util.Random;

/**
 * Background colours for contact pictures made from initials; each is dark enough for white text.
 */
public class Palette {

	public static final Palette defaultPalette = new Palette(new int[]{
			Color.rgb(211, 47, 47), Color.rgb(123, 31, 162), Color.rgb(48, 63, 159), Color.rgb(2, 119, 189),
			Color.rgb(0, 121, 107), Color.rgb(56, 142, 60), Color.rgb(230, 81, 0), Color.rgb(93, 64, 55)});

	private final int[] colors;
	private final Random random = new Random();

	public Palette(int[] colors) {
		this.colors = colors;
	}

	public int pickColor() {
		return colors[random.nextInt(colors.length)];
	}
}
