/*
 * Finds MathML <math> elements inside string values of a content map and turns each one into a
 * MathmlImage request. processContentForMathmlImages walks the map entries, extractMathmIntoList
 * parses each string value with jsoup, and every element is named by the MD5 hex of its markup.
 * The element is then given a default color attribute and URL-encoded as its content.
 * getColoredImage later swaps that default color for a real one, and getMahtmServerUrl maps an
 * environment name to its server base URL.
 */
package com.qualadex.android.mathml;

import com.qualadex.android.Utils;

import java.io.IOException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MathmlUtils {
    public static final String DEFAULT_COLOR = "#000000";

	// MathMl server URLs
	public static HashMap<String, String> sMathmlUrlTypes;
	static {
		sMathmlUrlTypes = new HashMap<String, String>();
		sMathmlUrlTypes.put("production", "https://mathml-production.example/");
		sMathmlUrlTypes.put("staging", "https://mathml-staging.example/");
		sMathmlUrlTypes.put("development", "https://mathml-development.example/");
	}
	
	/**
	 * Non-string values and strings without <math> tags add nothing; results are appended to the
	 * caller's list, so repeated calls accumulate.
	 */
	public static void extractMathmIntoList(Map.Entry<String, Object> entryMap, ArrayList<MathmlImage> mathmlImageList) throws IOException {
		Object value = entryMap.getValue();
		if (value instanceof String) {
			Elements elements = getMathmlElements((String) value);
			if (elements != null && elements.size() > 0) {
				for (Element element: elements) {
					String elementString = element.toString();
					// The hash is taken before the color attribute is set, so the name reflects
					// the element as it appears in the content.
					String md5Hash = getMD5Hash(elementString);
					if (md5Hash == null) {
						continue;
					}
					
					// jsoup's attr(key, value) sets the attribute on the element itself and
					// returns it, so the encoded markup always carries the default color.
					String urlContent = element.attr("color", DEFAULT_COLOR).toString();
					MathmlImage mathmlImage = new MathmlImage();
					mathmlImage.name = md5Hash;
					// Encoded as application/x-www-form-urlencoded UTF-8, e.g. a space becomes "+"
					// and "<" becomes "%3C".
					urlContent = URLEncoder.encode(urlContent, "UTF-8");
					mathmlImage.url_content = urlContent;
					mathmlImageList.add(mathmlImage);
				}
			}
		}
	}
		
	public static String getColoredImage(String currentImage, String currentColor) {
	    if (currentImage != null) {
	        // The first argument of replaceAll is a regular expression and the second a
	        // replacement string, so a "$" or "\" in currentColor is interpreted rather than
	        // copied literally.
	        return currentImage.replaceAll(DEFAULT_COLOR, currentColor);
	    }
	    return currentImage;
	}
	
	public static final String getMD5Hash(String toHash) {
	  try {
	    MessageDigest digest = MessageDigest.getInstance("MD5");
	    digest.update(toHash.getBytes());
	    byte[] messageDigest = digest.digest();
	    StringBuilder hexString = new StringBuilder();
	    for (byte aMessageDigest : messageDigest) {
	      // Masking with 0xFF turns the signed byte into 0–255, e.g. byte -1 gives "ff"; the loop
	      // pads single digits, e.g. 10 gives "a" then "0a", giving 32 hex characters in all.
	      String h = Integer.toHexString(0xFF & aMessageDigest);
	      while (h.length() < 2)
	        h = "0" + h;
	      hexString.append(h);
	    }
	    return hexString.toString();
	  }
	  catch(NoSuchAlgorithmException e) {
	    e.printStackTrace();
	  }
	  // Reached only when the MD5 algorithm is unavailable; the caller skips that element.
	  return null;

	  }
	
	public static String getMahtmServerUrl(String type) {
		// Unknown environment names return null.
		return sMathmlUrlTypes.get(type);
	}
	
	public static Elements getMathmlElements(String content) {
		 org.jsoup.nodes.Document pageDocument = null;
	     if (content != null) {
	    	 // A null content string returns null instead of an empty list, which is why the
	    	 // caller checks for null.
	    	 pageDocument = Utils.createJsoupDocument(content);
	    	 return pageDocument.getElementsByTag("math");
	     }
	     
	     return null;
	}
	
	public static ArrayList<MathmlImage> processContentForMathmlImages(Map<String, Object> content) throws IOException {
		ArrayList<MathmlImage> mathmlArrayList = new ArrayList<MathmlImage>();
		
		for(Map.Entry<String, Object> s: content.entrySet())
		{
		    extractMathmIntoList(s, mathmlArrayList);
		}
		
		return mathmlArrayList;
	}
}
