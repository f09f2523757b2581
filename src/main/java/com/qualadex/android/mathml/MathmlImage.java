/*
 * Holds one MathML image entry, and toString serializes all four public fields to JSON with Gson.
 */
package com.qualadex.android.mathml;

import com.google.gson.Gson;

public class MathmlImage {
	public int id;
	public String name;
	public String url_content;
	public String content;

	@Override
	public String toString() {
		return new Gson().toJson(this);
	}
}
