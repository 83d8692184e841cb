/*
 * Formats a size as a scaled number followed by a string resource chosen by the size range.
 */
package com.pelvara.oa.mail.helper;

import android.content.Context;

public class SizeFormatter {
	public static String formatSize(Context context,long size){
		   String formatSize;
		   if (size > 1024*1000*1000){
			   formatSize =((float) (size / (1024*1000*100))) / 10 + context.getString(2131230724);
		   }else if (size > 1024 * 1000){
			   // Integer division truncates first: 5,000,000 / 102,400 = 48, then dividing by 10
			   // gives "4.8".
			   formatSize =((float) (size / (1024 * 100))) / 10 +  context.getString(2131230726);

		   }else if (size > 1024){
		     formatSize = Math.round((float) (size / 102.4) / 10) +  context.getString(2131230725);

		   }else{ 
		     formatSize = size + context.getString(2131230723);
		   }
		   return formatSize;
	}
}
