/*
 * Holds one photo's code, title, description and bitmap; code defaults to "0".
 */
package app.orders;

import android.graphics.Bitmap;

public final class PhotoItem {
	
	public String code 			= "0";
	public String title 		= "";
	public String description 	= "";
	public Bitmap image 		= null;
	
	public PhotoItem(){}
	
}
