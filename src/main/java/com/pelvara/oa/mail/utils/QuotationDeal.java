/*
 * Splits an HTML mail body into the new text and the quoted earlier message, wraps the quote in a
 * template and builds a plain-text preview of the new part. The rule lists are read once from two
 * XML resources, only when getInstance first builds the singleton, so that must happen before
 * getQuotationText or the rule-based checks find nothing. getQuotationText sets per-call subject
 * flags, normalizes line breaks and hands the HTML to dealTagText, which walks it line by line and
 * asks the detector methods whether the body from that line on is a quote. The first hit cuts the
 * body there. Scan state lives in static fields shared across calls; getQuotationText is
 * synchronized and resets it.
 */
package com.pelvara.oa.mail.utils;

import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import com.pelvara.oa.PelvaraOAApplication;
import com.pelvara.oa.R;
import com.pelvara.oa.mail.helper.HtmlConverter;
import com.pelvara.oa.mail.mail.MailContent;
import com.pelvara.oa.sdk.log.AppLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.parser.Parser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class QuotationDeal {
	
	private static boolean lqm_Debug = true;

	/**
	 * Set by each getQuotationText call and read by detectionOfQuote and dealTagText;
	 * isSubjectReply is also true when the caller passes replyFlag.
	 */
	private static String email_Subject = "";
	private static boolean isSubjectReply = false;
	private static boolean isSubjectFwd = false;
	
	/**
	 * Filled once by the constructor from the XML resources; the static methods read them but
	 * never fill them.
	 */
	private static ArrayList<ForwardRules> forwardQuotationList = new ArrayList<ForwardRules>();
	private static ArrayList<HtmlRules> htmlQuotationList = new ArrayList<HtmlRules>();
	private static ArrayList<TextRules> textQuotationList = new ArrayList<TextRules>();
	private static ArrayList<WriteRules> writeQuotationList = new ArrayList<WriteRules>();
	private static ArrayList<String> forwardSubjectList = new ArrayList<String>();
	private static ArrayList<String> replySubjectList = new ArrayList<String>();

	/**
	 * A write-rule separator line containing this marker lets its check text sit one or two lines
	 * further down in isLineQuoteTag.
	 */
	private static String SPECIAL_TAG = "--";
	/**
	 * Length of an almost empty gmail_quote block found by isQuoteTag, measured from the current
	 * scan offset; -1 means none. dealTagText copies that many characters into the body and then
	 * resets it.
	 */
	private static int emptyDivSize = -1;
	
	/**
	 * Running div balance for getDivDiff: divPair counts "<div" minus "</div>" in the body up to
	 * offset lastCalcDiv. Both are reset per body so scanning resumes instead of restarting.
	 */
	private static int lastCalcDiv = 0;
	private static int divPair = 0;
	
	public static String TAG = "QuotationDeal";

	private static QuotationDeal mInstance = null;
	
	/**
	 * Lazily creates the single instance; its constructor is the only code that loads the rule
	 * lists.
	 */
	public static QuotationDeal getInstance(){
		if (mInstance == null) {
			mInstance = new QuotationDeal();
		}
		return mInstance;
	}
	
	/**
	 * Templates holding the placeholder "!$quotation$!" where the quoted HTML is inserted; the
	 * getters fill in defaults when these are null or empty.
	 */
	public static String quotation = null;
	private static String quotation_display = null;
	
	/**
	 * Subject rules load first, then quotation rules; both write to static lists, so a second
	 * instance would add duplicates.
	 */
	private QuotationDeal() {
		initSubjectXml();
		initQuotationXml();
	}

	/**
	 * Each <rule> whose type is "fwd" or "reply" adds its tag to the matching subject list; other
	 * types are ignored. On a parse or IO error the lists keep what was read so far and the parser
	 * is still closed.
	 */
	private void initSubjectXml() {
		XmlResourceParser parser = PelvaraOAApplication.getInstance().getResources().getXml(R.xml.subject_rules);
		int eventType;
		try {
			while ((eventType = parser.next()) != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {  
				case XmlPullParser.START_TAG:  
					if ("rule".equals(parser.getName())) {
						if ("fwd".equals(getXmlAttribute(parser, "type"))) {
							forwardSubjectList.add(getXmlAttribute(parser, "tag"));
						} else if ("reply".equals(getXmlAttribute(parser, "type"))) {
							replySubjectList.add(getXmlAttribute(parser, "tag"));
						}
					}
				default:
					break;
				}

			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			parser.close();
		}
		
	}

	/**
	 * Like initSubjectXml, but sorts rules into four lists by type; write rules also keep a check
	 * attribute. Rules of unknown type are dropped.
	 */
	private void initQuotationXml() {
		XmlResourceParser parser = PelvaraOAApplication.getInstance().getResources().getXml(R.xml.quotation_rules);
		int eventType;
		try {
			while ((eventType = parser.next()) != XmlPullParser.END_DOCUMENT) {
				HtmlRules htmlRules;
				TextRules textRules;
				ForwardRules forwardRules;
				WriteRules writeRules;
				switch (eventType) {  
				case XmlPullParser.START_TAG:  
					if ("rule".equals(parser.getName())) {
						if ("html".equals(getXmlAttribute(parser, "type"))) {
							htmlRules = new HtmlRules();
							htmlRules.name = getXmlAttribute(parser, "name");
							htmlRules.tag = getXmlAttribute(parser, "tag");
							htmlQuotationList.add(htmlRules);
						} else if ("text".equals(getXmlAttribute(parser, "type"))) {
							textRules = new TextRules();
							textRules.name = getXmlAttribute(parser, "name");
							textRules.tag = getXmlAttribute(parser, "tag");
							textQuotationList.add(textRules);
						} else if ("forward".equals(getXmlAttribute(parser, "type"))) {
							forwardRules = new ForwardRules();
							forwardRules.name = getXmlAttribute(parser, "name");
							forwardRules.tag = getXmlAttribute(parser, "tag");
							forwardQuotationList.add(forwardRules);
						} else if ("write".equals(getXmlAttribute(parser, "type"))) {
							writeRules = new WriteRules();
							writeRules.name = getXmlAttribute(parser, "name");
							writeRules.tag = getXmlAttribute(parser, "tag");
							writeRules.check = getXmlAttribute(parser, "check");
							writeQuotationList.add(writeRules);
						}
					}
				default:
					break;
				}

			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			parser.close();
		}
	}
	
	/**
	 * An attribute may be a resource reference: getAttributeResourceValue returns its id, else the
	 * default 0, in which case the raw attribute string is returned, or null if it is absent.
	 */
	private String getXmlAttribute(XmlResourceParser parser, String name) {
		int attributeValue = parser.getAttributeResourceValue(null, name, 0);
		if (attributeValue == 0) {
			return parser.getAttributeValue(null, name);
		} else {
			return PelvaraOAApplication.getInstance().getString(attributeValue);
		}
	}

	/**
	 * Logs the tags of the html, text and forward lists; write rules are not logged.
	 */
	public void testInitXml() {
		int i = 0;
		AppLogger.log(TAG, "html");
		for(i = 0 ; i < htmlQuotationList.size() ; i++) {
			AppLogger.log(TAG, htmlQuotationList.get(i).tag);
		}
		AppLogger.log(TAG, "text");
		for(i = 0 ; i < textQuotationList.size() ; i++) {
			AppLogger.log(TAG, textQuotationList.get(i).tag);
		}
		AppLogger.log(TAG, "forward");
		for(i = 0 ; i < forwardQuotationList.size() ; i++) {
			AppLogger.log(TAG, forwardQuotationList.get(i).tag);
		}
	}
	
	/**
	 * Order matters: the subject flags must be set before dealTagText, because detectionOfQuote
	 * and the empty-body check read them.
	 */
	public synchronized static MailContent getQuotationText(String body, String subject, boolean replyFlag) {
		email_Subject = subject;
		isSubjectReply = isReplySubject(email_Subject) | replyFlag;
		isSubjectFwd = isForwardedSubject(email_Subject);
		
		Document doc = Parser.parse(body, "");
		// Reset so getDivDiff counts open divs from the start of this body, not from where the
		// last body stopped.
		divPair = 0;
		lastCalcDiv = 0;
		String bodyText = doc.toString();
		// Putting each "<br />" at a line start lets dealTagText treat it as its own line. Turning
		// CRLF into LF keeps every line end one character long, which the offset arithmetic len +=
		// length + 1 needs.
		bodyText = Pattern.compile("<br />").matcher(bodyText).replaceAll("\n<br />");
		bodyText = Pattern.compile("\r\n").matcher(bodyText).replaceAll("\n");
		MailContent mailText = dealTagText(bodyText);
    	mailText.setQuote(dealQuoteHtml(mailText.getQuote()));
    	// The preview becomes plain text with whitespace around newlines collapsed, so "a \n\n  b"
    	// turns into "a\nb".
    	mailText.setPreviewExpand(HtmlConverter.htmlToText(dealQuoteHtml(mailText.getPreviewExpand())).replaceAll("\\s*\n\\s*", "\n"));
		return mailText;
	}
	
	/**
	 * 1.去除 '<a href ' 之前的空格
	 * 2.去除 '</div>\n<div class' 中<div 的前面的空白符
	 * @param htmlContent
	 * @return 去除空白符后的 htmlContent
	 */
	private static String dealQuoteHtml(String htmlContent) { 
		// Null gives an empty string, so callers can store the result directly.
		if (htmlContent == null) {
			return "";
		}
		
   		// Removes exactly one whitespace character plus one space before a link; with three
   		// leading spaces one space remains.
   		htmlContent = htmlContent.replaceAll("\\s <a href", "<a href");
		// Joins a closing div and the next classed div with nothing between them, so no blank text
		// node sits between quote blocks.
		Pattern p = Pattern.compile("</div>[\n\r\t ]*<div class");
		Matcher m = p.matcher(htmlContent);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			m.appendReplacement(sb, "</div><div class");
		}
		m.appendTail(sb);

   		return sb.toString();  
	}
	
	/**
	 * The default is stored back, so it persists for later calls.
	 */
	public static String getQuotationDiv() {
		if (quotation == null || quotation.length() <= 0 ) {
			quotation = QuotationText.NONE;
		}
		return quotation;
	}
	
	/**
	 * Forward-quote counterpart of getQuotationDiv, used when the subject marks a forward or
	 * isForwardQuote fires.
	 */
	public static String getQuotationDisplayDiv() {
		if (quotation_display == null || quotation_display.length() <= 0 ) {
			quotation_display = QuotationText.BLOCK;
		}
		return quotation_display;
	}
	
	/**
	 * 判断邮件文本是否存在引用部分,对文本进行分离
	 * @param str
	 * @return
	 */
	private static MailContent dealTagText(String str) {
		// Null, bodies with no quote hint, an IOException and a scan that finds no quote all
		// return the body unchanged as both parts.
		if (str == null) {
			return new MailContent(str,str);
		} 

		// Drops one leading newline so the first line starts at offset 0.
		if (str.startsWith("\n")) {
			str = str.substring(1);
		}
		if (!detectionOfQuote(str)) {
			return new MailContent(str,str);
		}

		MailContent mailText = new MailContent();
		BufferedReader reader = new BufferedReader(new StringReader(str));
		StringBuilder mainBody = new StringBuilder();
		StringBuilder previewTxt = new StringBuilder();

		int len = 0, posLen = 0, realPosLen = 0;
		String text = "";
		String quoteText = "";
		String realQuoteText = "";
		String previewText = "";
		String wroteLine = null;

		emptyDivSize = -1;
		boolean isBodyEmpty = true;
		try {
			while ((text = reader.readLine()) != null) {
				// len is the offset just past this line; len - length - 1 is where the line
				// starts. Lines starting before posLen were already consumed by a skipped empty
				// gmail block and are passed over.
				len += text.length() + 1;
				if (len - text.length() - 1 >= posLen) {

					// Once visible text appears before the current line, the flag stays false and
					// is no longer recomputed. A quote at the very top counts only for reply
					// subjects or replyFlag.
					if (isBodyEmpty) {
						isBodyEmpty = isContentEmpty(str.substring(0, posLen));
					}
					quoteText = str.substring(posLen);
					if ((!isBodyEmpty || isSubjectReply) && (isQuoteTag(text, quoteText) || isStrongWroteLine(text)
							|| isLineQuoteTag(quoteText) || isBorderQuote(text, quoteText))) {
						StringBuilder preDivStr;
						int cntPreDiv;
						
						// No date header is pending, so the quote starts at the current line.
						// wroteLine is set only for lines isOnWroteLine accepts, so a non-null
						// value takes the other branch.
						if (wroteLine == null || (!isWroteLine(wroteLine) && !isOnWroteLine(wroteLine))) {
							quoteText = str.substring(posLen);
							preDivStr = new StringBuilder();
							// Prepends one "<div>" per div still open before the cut so the
							// quote's closing tags balance. For "<div>hi" then "<div>quoted...",
							// one open div gives "<div><div>quoted...".
							cntPreDiv = getDivDiff(posLen, str);
							for(int i = 0 ; i < cntPreDiv ; i++) {
								preDivStr.append("<div>");
							}
							realQuoteText = preDivStr.append(quoteText).toString();
							mainBody.append("\n");
							previewText = mainBody.toString();
							quoteText = mainBody.append(
									(isSubjectFwd ? QuotationDeal.getQuotationDisplayDiv() : QuotationDeal.getQuotationDiv()).replace("!$quotation$!", realQuoteText)).append("\n").toString();
						} else {
							// the quote starts at the "on ... wrote" line seen before
							int lastLinePos = realLastLinePos(wroteLine);
							text = str.substring(realPosLen + lastLinePos);
							if (lastLinePos > 0) {
								previewTxt.append(wroteLine.substring(0, lastLinePos - 1));
							}
							quoteText = str.substring(realPosLen);			
							preDivStr = new StringBuilder();
							cntPreDiv = getDivDiff(realPosLen, str);
							for(int i = 0 ; i < cntPreDiv ; i++) {
								preDivStr.append("<div>");
							}
							realQuoteText = preDivStr.append(quoteText).toString();
							previewTxt.append("\n");
							previewText = previewTxt.toString();
							quoteText = previewTxt.append(QuotationDeal.getQuotationDiv().replace("!$quotation$!", realQuoteText)).append("\n").toString();
						}
						mailText.setQuoteReal(realQuoteText);
						mailText.setQuote(quoteText);
						mailText.setPreviewExpand(previewText);
						return mailText;
					} else if (isForwardQuote(text, quoteText)) {
						
						quoteText = str.substring(posLen);			
						StringBuilder preDivStr = new StringBuilder();
						int cntPreDiv = getDivDiff(posLen, str);
						for(int i = 0 ; i < cntPreDiv ; i++) {
							preDivStr.append("<div>");
						}
						realQuoteText = preDivStr.append(quoteText).toString();
						mainBody.append("\n");
						previewText = mainBody.toString();
						quoteText = mainBody.append(QuotationDeal.getQuotationDisplayDiv().replace("!$quotation$!", realQuoteText)).append("\n").toString();
						
						mailText.setQuoteReal(realQuoteText);
						mailText.setQuote(quoteText);
						mailText.setPreviewExpand(previewText);
						return mailText;
					} else {
						// isQuoteTag matched but found an almost empty gmail_quote block: that
						// block stays in the body, posLen jumps past it and its newline, and any
						// pending date line is dropped.
						if (emptyDivSize > 0) {
							mainBody.append(str.substring(posLen, posLen + emptyDivSize)).append("\n");
							posLen = posLen + emptyDivSize + 1;
							emptyDivSize = -1;
							wroteLine = null;
						} else {
							// Remembers a date header line, the body before it and its offset, so
							// a quote detected on a later line can start here instead.
							if (isOnWroteLine(text)) {
								previewTxt = new StringBuilder(mainBody.toString());
								wroteLine = text;
								realPosLen = posLen;
							}
							
							posLen = posLen + text.length() + 1;
							mainBody.append(text).append("\n");
						}
					}
				}
			}
		} catch (IOException e) {
			return new MailContent(str,str);
		}

		return new MailContent(str,str);		
	}
	
	/**
	 * 检测是内容否存在引用部分
	 * @param text
	 * @return
	 */
	private static boolean detectionOfQuote(String text) {
		
		// A cheap whole-body pre-check: subject flags or any keyword anywhere, tag and class names
		// included, allow the line scan to run.
		boolean result = isSubjectFwd || isSubjectReply || isTextLine(text)||isWroteLine(text) || isForwardedLine(text);
		if (result) return result;
		
		return  false ;
	}
	
	/**
	 * 检测是否为转发主题
	 * @param subject
	 * @return
	 */
	private static boolean isForwardedSubject(String subject) {
		// Case-sensitive prefix match against the configured tags; an empty subject or empty list
		// gives false.
		if(!TextUtils.isEmpty(subject)){
			int count = forwardSubjectList.size();
			for(int i = 0 ; i < count ; i++) {
				if (subject.startsWith(forwardSubjectList.get(i))) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 检测是否为回复主题
	 * @param subject
	 * @return
	 */
	private static boolean isReplySubject(String subject) {
		if(!TextUtils.isEmpty(subject)){
			int count = replySubjectList.size();
			for(int i = 0 ; i < count ; i++) {
				if (subject.startsWith(replySubjectList.get(i))) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 检测文本是否含有引用头
	 * @param text
	 * @return
	 */
	private static boolean isTextLine(String text) {
		if(!TextUtils.isEmpty(text)){
			// Matches anywhere in the text, so "quote" also hits names like "blockquote".
			String patternStr = "Original|原始邮件|quote|origbody|origMsg";  
			Pattern pattern = Pattern.compile(patternStr);  
			Matcher matcher = pattern.matcher(text);  
			if(matcher.find()){
				return true;
			}
		}
		return false;
	}

	/**
	 * 检测文本是否含有引用头
	 * @param text
	 * @return
	 */
	private static boolean isWroteLine(String text) {
		if(!TextUtils.isEmpty(text)){
			String patternStr = "wrote:|写道：|编写：";  
			Pattern pattern = Pattern.compile(patternStr);  
			Matcher matcher = pattern.matcher(text);  
			if(matcher.find()){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 检测文本是否含有转发引用头
	 * @param text
	 * @return
	 */
	private static boolean isForwardedLine(String text) {
		if(!TextUtils.isEmpty(text)){
			String patternStr = "转发|Fwd:|Fw:";  
			Pattern pattern = Pattern.compile(patternStr);  
			Matcher matcher = pattern.matcher(text);  
			if(matcher.find()){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Scans back from the end for the last index above 0 where "<br />" starts and a wrote marker
	 * follows; index 0 is never tested.
	 */
	private static int realLastLinePos(String text) {
		int pos = -1;
		
		for(int i = text.length() ; i > 0 ; i--) {
			if (text.substring(i).startsWith("<br />") && isWroteLine(text.substring(i))) {
				pos = i;
				break;
			}
		}
		
		return pos;
	}
	
	
	/**
	 * 根据引用头信息部分和实际的整个文本,判断是否为一段完整的引用文本
	 * @param text
	 * @param fullBodyTxt
	 * @return
	 */
	private static boolean isQuoteTag(String text, String fullBodyTxt) {
		// A tag also matches with its spaces written as "&nbsp;". Lines of 80 characters or more
		// only count when they begin with the tag, spaces ignored. A match always overwrites
		// emptyDivSize, and it returns false when the quoted block is an almost empty gmail div.
		if (!TextUtils.isEmpty(text)) {
			int size = textQuotationList.size();
			for (int i = 0; i < size; i++) {
				String tag = textQuotationList.get(i).tag;
				String tagComp = tag.replace(" ", "&nbsp;");
				// A tag found in a long line but not at its start does not stop the loop; later
				// tags are still tried.
				if (text.contains(tag) || text.contains(tagComp)) {
					if (text.length() < 80 || isLineValid(text, tag)) {
						// isEmptyQuote gives a positive length only for a gmail_quote block with
						// under four characters of text; that length makes the caller keep the
						// block as body instead of cutting.
						int nEmptySize = isEmptyQuote(fullBodyTxt) ;
						emptyDivSize = nEmptySize;
						return nEmptySize > 0 ? false : true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Strips only ASCII spaces: "  Original Message ---" with tag "Original Message" becomes
	 * "OriginalMessage---" and passes, but an "&nbsp;" form does not.
	 */
	private static boolean isLineValid(String test, String tag) {
		test = test.replaceAll(" ", "");
		tag = tag.replaceAll(" ", "");
		return test.startsWith(tag);
	}
	
	/**
	 * True when the HTML holds no visible text after conversion and trimming.
	 */
	private static boolean isContentEmpty(String body) {
		if (TextUtils.isEmpty(HtmlConverter.htmlToText(body).trim())) {
			return true;
		} else {
			return false;
		}
	}
	
	private static boolean isOnWroteLine(String text) {
		if(!TextUtils.isEmpty(text)){
			// Accepts "在", "on" or "On", an optional space, a four-digit year and either 年月日 or
			// dash-separated parts of up to two digits each.
			String patternStr = "(在 ?\\d{4}年\\d{0,2}月\\d{0,2}日)|(在 ?\\d{4}-\\d{0,2}-\\d{0,2})|(on ?\\d{4}年\\d{0,2}月\\d{0,2}日)|(on ?\\d{4}-\\d{0,2}-\\d{0,2})|(On ?\\d{4}年\\d{0,2}月\\d{0,2}日)|(On ?\\d{4}-\\d{0,2}-\\d{0,2})";  
			Pattern pattern = Pattern.compile(patternStr);  
			Matcher matcher = pattern.matcher(text);  
			if(matcher.find()){
				return true;
			}
		}
		return false;
	}
	
	private static boolean isStrongWroteLine(String text) {
		if (!TextUtils.isEmpty(text)) {
			String[] reg = {
					"\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*"
			};
			for (int i = 0; i <= 0; i++) {
				Pattern pattern = Pattern.compile(reg[i]);  
				Matcher matcher = pattern.matcher(text);
				if (matcher.find()) {
					int pos = text.substring(0, matcher.start()).replaceAll(" ", "").length();
					if (pos > 0 && isStartWrote(text) > pos) return true;
				}
			}
			// Otherwise a wrote marker after index 0 plus a date, or an "On ... wrote:" / "在 ...
			// 写道：" pair on one line, is enough.
			if (isStartWrote(text) > 0 && isOnWroteLine(text) || isWroteQuote(text)) {
				return true;
			}
		}
		return false;
 	}

	private static boolean isWroteQuote(String text) {
		String regex = "On[^\\n]*wrote:\\n?|在[^\\n]*写道：\\n?";
		Pattern pt = Pattern.compile(regex);
		Matcher mt = pt.matcher(text);
		return mt.find();
	}

	/**
	 * Returns the space-free index of the first marker in array order found after index 0, not the
	 * earliest one; a marker at index 0 is skipped, and -1 means none.
	 */
	private static int isStartWrote(String text) {
		if (!TextUtils.isEmpty(text)) {
			String[] reg = {
				"wrote:", "写道：", "编写：",
				"<wrote:", "<写道：", "<编写：",
				"&gt;wrote:", "&gt;写道：", "&gt;编写："
			};
			for (int i = 0; i < reg.length; i++) {
				int pos = text.replaceAll(" ", "").indexOf(reg[i]);
				if (pos > 0) {
					return pos;
				}
			}
		}
		return -1;
	}
	
	/**
	 * Only the first forward tag found in the line is tested. The line and the next are skipped,
	 * then up to MAX_DISTANCE lines (the 3rd to the 12th) are searched for sender words.
	 */
	private static boolean isForwardQuote(String headTxt, String fullBodyTxt) {
		if (!TextUtils.isEmpty(headTxt)) {
			int size = forwardQuotationList.size();
			for (int i = 0; i < size; i++) {
				if (headTxt.contains(forwardQuotationList.get(i).tag)) {
					BufferedReader reader = new BufferedReader(new StringReader(fullBodyTxt));
						String text ;
						try {
							reader.readLine(); 
							reader.readLine();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
				    	int hasDetCnt = 0;
				    	int MaxDetCnt = MAX_DISTANCE ;
				    	do {
				    		if (hasDetCnt++ >= MaxDetCnt) break;
				    		try {
								text = reader.readLine();
								if (text == null ) break;
								if (ifHasFromInfo(text)) {
									return true;
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
				    	}
				    	while (true);
					return false;
				}
			}
		}
		return false;
	}
	
	/**
	 * Same search as isForwardQuote, triggered by an inline border style on an hr tag in the line.
	 */
	private static boolean isBorderQuote(String headTxt, String fullBodyTxt) {
		if (!TextUtils.isEmpty(headTxt)) {
			if (headTxt.contains("hr style=\"border")) {
				BufferedReader reader = new BufferedReader(new StringReader(fullBodyTxt));
					String text ;
					try {
						reader.readLine(); 
						reader.readLine();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
			    	int hasDetCnt = 0;
			    	int MaxDetCnt = MAX_DISTANCE ;
			    	do {
			    		if (hasDetCnt++ >= MaxDetCnt) break;
			    		try {
							text = reader.readLine();
							if (text == null ) break;
							if (ifHasFromInfo(text)) {
								return true;
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
			    	}
			    	while (true);
			}
		}
		return false;
	}
	
	/**
	 * Case-sensitive substring checks, so "from" also matches inside longer words.
	 */
	private static boolean ifHasFromInfo(String text) {
		return !TextUtils.isEmpty(text) && 
					(text.contains("发件人") || text.contains("From") || text.contains("from") || text.contains("来自"));
	}
	/**
	 *  用于判断单行引用的情况(例如形如: "----原邮件---" 或
	 *  "---------- Forwarded by ... ----------")
	 * @param text
	 * @return
	 */
	private static boolean isLineQuoteTag(String text) {
		BufferedReader reader = new BufferedReader(new StringReader(text));
		String line = "";
		// Each rule re-reads from the first line with a fresh reader, and a rule tag must match
		// that whole line as a regex.
		for (int i = 0; i < writeQuotationList.size(); i++) {
			reader = new BufferedReader(new StringReader(text));
			try {
				line = reader.readLine();
				if (Pattern.matches(writeQuotationList.get(i).tag, line)) {
					 // For separator lines containing "--", the check text may follow blank
					 // "<br/>" lines and sit on the next line or the one after. Otherwise it must
					 // follow as "<br />" plus the check, with ">" escaped as "&gt;".
					 if (line != null && line.contains(SPECIAL_TAG)) {
						line = reader.readLine();
						while (line != null && line.replaceAll(" ", "").contains("<br/>")) 
							line = reader.readLine();
						if (line == null || !line.startsWith(writeQuotationList.get(i).check)) {
							line =  reader.readLine();
							if (line != null && line.startsWith(writeQuotationList.get(i).check)) {
								return true;
							}
						} else {
							return true;
						}
					 } else {
						 // Only lines that are exactly "<br/>" once spaces are removed are
						 // skipped; for check "a>b" the next line must start with "<br />a&gt;b".
						 line =  reader.readLine();
						 while (line != null && line.trim().replaceAll(" ", "").equals("<br/>")) 
							 line = reader.readLine();
						 if (line == null || !line.trim().startsWith(
								 "<br />"+writeQuotationList.get(i).check.replace(">", "&gt;"))) {
						 } else {
							 return true;
						 }
					 }
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return false;
	}
	
	private static int isEmptyQuote(String text) {
		int mark = -1 ;
		if (TextUtils.isEmpty(text)) {
			return mark;
		}
		// Compared against the body with all spaces removed.
		String EMAIL_REF_TAG = "<divclass=\"gmail_quote\">";
		if (text.replaceAll(" ", "").startsWith(EMAIL_REF_TAG))  mark = 1 ;
		else return -1;

		final int MAX_QUOTATION_LENGTH = text.length();
		if (mark > 0 && text.replaceAll(" ", "").startsWith(EMAIL_REF_TAG)) {
			// walk forward until the opening gmail_quote div is closed
			int nDivCnt = 1 ;
			do {
				if (mark >= MAX_QUOTATION_LENGTH || nDivCnt <= 0) {
					break;
				}
				if (text.substring(mark).startsWith("<div"))  nDivCnt ++;
				if (text.substring(mark).startsWith("</div>")) nDivCnt--;
				mark++;
			} while (true);
		} else return -1;

		// Moves from one past '<' to just past "</div>". For "<div
		// class=\"gmail_quote\"></div>rest" the close is at 25, the loop stops at 26, and 31 is
		// returned since the block has no text.
		if (mark + 5 < text.length()) {
			mark += 5;
		}

		String text_Test = HtmlConverter.htmlToText(text.substring(0,mark));
		if (text_Test == null || text_Test.length() < 4) return mark;
		else return -1;
	}
	
	/**
	 * Only counts characters from lastCalcDiv up to endPos, so endPos must not shrink between
	 * calls on the same body.
	 */
	private static int getDivDiff(int endPos, String str) {
		for(int i = lastCalcDiv ; i < endPos ; i++) {
			if (str.substring(i).startsWith("<div")) {
				divPair++;
			} 
			if (str.substring(i).startsWith("</div>")) {
				divPair--;
			}
		}
		
		lastCalcDiv = endPos;
		
		return divPair;
	}
	
	/**
	 * When the body contains "----", splits off the first line of quoteText and runs four of the
	 * quote detectors on that line and the rest.
	 */
	private static boolean isShortLineQuote(String body, String quoteText) {
		if (body.trim().contains("----")) {
			BufferedReader reader = new BufferedReader(new StringReader(quoteText));
			try {
				String fLine = reader.readLine();
				quoteText = quoteText.substring(fLine.length() + 1);
				return isQuoteTag(fLine, quoteText) || isStrongWroteLine(fLine) || 
						isLineQuoteTag(quoteText) || isBorderQuote(fLine, quoteText);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} 
		
		return false;
	}

	
	/**
	 * Number of lines searched for sender words after the two skipped lines in isForwardQuote and
	 * isBorderQuote.
	 */
	private static final int MAX_DISTANCE = 10; 

	/**
	 * Non-static inner classes, so each needs an enclosing instance, which the constructor
	 * supplies while loading rules. For text and forward rules tag is a substring to find; for
	 * write rules it is a full-line regex.
	 */
	public class Rules {
		
		public String name;
		public String tag;

	}

	public class ForwardRules extends Rules {
	}

	public class HtmlRules extends Rules {
	}

	public class TextRules extends Rules {
	}

	public class WriteRules extends Rules {
		
		/**
		 * Text the line after a write-rule separator must start with; isLineQuoteTag escapes ">"
		 * in it when no "--" is present.
		 */
		public String check;
	}

}
