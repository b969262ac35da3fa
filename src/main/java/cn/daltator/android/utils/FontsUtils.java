/*
 * Loads the bundled asset font on the first call and hands that same cached Typeface to every
 * later caller, whatever context they pass.
 */
package cn.daltator.android.utils;

import android.content.Context;
import android.graphics.Typeface;

public class FontsUtils {
	private static Typeface single = null;
	
	private FontsUtils(){
		
	}
	
	public static Typeface getTypeface(Context context){
		if(single==null){
			single = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/fzltqh.ttf"); 
		}
		return single;
	}
}
