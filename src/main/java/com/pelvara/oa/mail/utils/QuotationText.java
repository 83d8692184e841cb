/*
 * Holds HTML fragments that wrap quoted mail text, with QUOTE as the marker placed between each
 * before part and its after part.
 */
package com.pelvara.oa.mail.utils;

public class QuotationText {

	public static String QUOTE = "!$quotation$!";

	/**
	 * Opens a collapsed quotation: an image button, then a content div that is hidden with
	 * display:none.
	 */
	public static String NONE_BEFORE = "<div class=\"-qiduo-quotation-container\" style=\"margin-top: 10px; margin-bottom: 10px\">"
			+ "<div class=\"-qiduo-quotation-content\">"
			+ "<div onclick=\"manageQuotationContainer(this)\" class=\"-qiduo-quotation-button\" style=\"display:block;\"><img src=\"file:///android_asset/quotation_btn_bg_down_l.png\" width=\"40px\" height=\"18px\"></div>"
			+ "<div class=\"-qiduo-quotation-content1\" style=\"display:none;\">";

	/**
	 * Closes the hidden div and defines manageQuotationContainer, which hides the clicked button
	 * and shows its nextSibling when that sibling is hidden; this works only because NONE_BEFORE
	 * puts no whitespace between the button and the content div.
	 */
	public static String NONE_AFTER = "</div>"
			+ "<script type=\"text/javascript\">function manageQuotationContainer(element) {"
			+ "  event.preventDefault() ;"
			+ "  var quoContent = element.nextSibling; "
			+ "  console.log(quoContent);"
			+ "   if(quoContent.style.display === \"none\") {"
			+ "       element.style.display = 'none';"
			+ "       quoContent.style.display = 'block';"
			+ "   } } </script> "
			+ "</div> </div>";

	/**
	 * Same container with no button, so the content shows at once.
	 */
	public static String BLOCK_BEFORE = "<div class=\"-qiduo-quotation-container\" style=\"margin-top: 10px; margin-bottom: 10px\"> "
			+ "<div class=\"-qiduo-quotation-content\">"
			+ "<div class=\"-qiduo-quotation-content1\" style=\"display:block;\">";

	public static String BLOCK_AFTER = "</div></div></div>";

	public static String BLOCK = BLOCK_BEFORE + QUOTE + BLOCK_AFTER;

	public static String NONE = NONE_BEFORE + QUOTE + NONE_AFTER;

}
