/*
 * Lazily builds Android text spans and hands out the same instances on every later request, so
 * repeated styling reuses objects instead of allocating new ones. The first getInstance call
 * creates one shared holder. Bullets and typeface spans that vary by color or font are kept in
 * maps created on first use. The fixed bullets, colors, strikethrough and style spans are each
 * built once when first asked for.
 */
package com.galsavex.todo.utils;

import android.graphics.Typeface;
import android.text.style.BulletSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;

import app.model.Category;

import java.util.HashMap;
import java.util.Map;

/**
 * Each getter checks its field or map entry for null and creates the span only then, so callers
 * always receive the cached object.
 */
public class SpanCache {
	private static SpanCache instance;
	/**
	 * Holds bullets keyed by ARGB color int. It stays null until the first getBulletSpan call.
	 */
	private Map<Integer, BulletSpan> bulletSpans;
	private Map<String, TypefaceSpan> typefaceSpans;
	private BulletSpan accentBullet;
	private BulletSpan grayBullet;
	private ForegroundColorSpan accentColor;
	private ForegroundColorSpan grayColor;
	private StrikethroughSpan strikethrough;
	private StyleSpan boldStyle;
	private StyleSpan italicStyle;
	private StyleSpan boldItalicStyle;

	private SpanCache() {
	}

	/**
	 * The first call creates the instance and every later call returns that same object.
	 */
	public static SpanCache getInstance() {
		if (instance == null) {
			instance = new SpanCache();
		}
		return instance;
	}

	/**
	 * Keeps one bullet per color value, keyed by category.color. The 16 is the bullet's gap
	 * width.
	 */
	public BulletSpan getBulletSpan(Category category) {
		if (bulletSpans == null)
			bulletSpans = new HashMap<>();
		// A missing key reads as null and triggers creation. For example, two categories with
		// color 0xFF4CAF50 both get the one BulletSpan stored under that color.
		if (bulletSpans.get(category.color) == null)
			bulletSpans.put(category.color, new BulletSpan(16, category.color));
		return bulletSpans.get(category.color);
	}

	/**
	 * Keeps one span per font name, so asking twice for "monospace" returns the same TypefaceSpan.
	 */
	public TypefaceSpan getTypefaceSpan(String fontName) {
		if (typefaceSpans == null)
			typefaceSpans = new HashMap<>();
		if (typefaceSpans.get(fontName) == null)
			typefaceSpans.put(fontName, new TypefaceSpan(fontName));
		return typefaceSpans.get(fontName);
	}

	/**
	 * Uses the same 0x66E9E9E9 color as getAccentColor, whose alpha of 0x66 makes it partly
	 * transparent.
	 */
	public BulletSpan getAccentBullet() {
		if (accentBullet == null)
			accentBullet = new BulletSpan(16, 0x66E9E9E9);
		return accentBullet;
	}

	/**
	 * Uses the same opaque 0xFFAAAAAA as getGrayColor.
	 */
	public BulletSpan getGrayBullet() {
		if (grayBullet == null)
			grayBullet = new BulletSpan(16, 0xFFAAAAAA);
		return grayBullet;
	}

	public ForegroundColorSpan getAccentColor() {
		if (accentColor == null)
			accentColor = new ForegroundColorSpan(0x66E9E9E9);
		return accentColor;
	}

	public ForegroundColorSpan getGrayColor() {
		if (grayColor == null)
			grayColor = new ForegroundColorSpan(0xFFAAAAAA);
		return grayColor;
	}

	public StrikethroughSpan getStrikethrough() {
		if (strikethrough == null)
			strikethrough = new StrikethroughSpan();
		return strikethrough;
	}

	public StyleSpan getBoldStyle() {
		if (boldStyle == null)
			boldStyle = new StyleSpan(Typeface.BOLD);
		return boldStyle;
	}

	public StyleSpan getItalicStyle() {
		if (italicStyle == null)
			italicStyle = new StyleSpan(Typeface.ITALIC);
		return italicStyle;
	}

	public StyleSpan getBoldItalicStyle() {
		if (boldItalicStyle == null)
			boldItalicStyle = new StyleSpan(Typeface.BOLD_ITALIC);
		return boldItalicStyle;
	}
}
