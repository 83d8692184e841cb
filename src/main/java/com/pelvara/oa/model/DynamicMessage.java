/*
 * Plain mutable holder for one feed post: the poster and submitter ids, submit time and text as
 * strings, a type string, an attachment array, a list of Discuss comments and a praise count. Each
 * field has one final getter and setter, so subclasses cannot change how a field is read or
 * written. Setters store exactly what they receive, with no check or copy.
 */
package com.pelvara.oa.model;

import java.util.List;

public class DynamicMessage {

    private int      messageid;     /**动态id编号*/
    private int      userid;         /**动态发布人id编号*/
    private int      submitterid;    /**提交人id编号*/ 
    private String   submitdate;     /**提交时间*/ 
    private String   submitContent;  /**提交内容*/ 
    private String   infotype;       /**类型：message*/ 
    private Attachment[] attachment; /**附件内容*/
    private List<Discuss>  comment;  /**评论内容*/  
    private int     praisecount;     /**赞的人数*/

	public final int getmessageid() {
	    return messageid;
	}

	public final void setmessageid(int messageid) {
	    this.messageid = messageid;
	}

	public final int getuserid() {
	    return userid;
	}

	public final void setuserid(int userid) {
	    this.userid = userid;
	}

	public final int getsubmitterid() {
	    return submitterid;
	}

	public final void setsubmitterid(int submitterid) {
	    this.submitterid = submitterid;
	}

	public final String getsubmitdate() {
	    return submitdate;
	}

	public final void setsubmitdate(String submitdate) {
	    this.submitdate = submitdate;
	}

	public final String getsubmitContent() {
	    return submitContent;
	}

	public final void setsubmitContent(String submitContent) {
	    this.submitContent = submitContent;
	}

	public final String getinfotype() {
	    return infotype;
	}

	public final void setinfotype(String infotype) {
	    this.infotype = infotype;
	}

	/**
	 * Returns the stored array itself, so changes made through it also change this object.
	 */
	public final Attachment[] getattachment() {
	    return attachment;
	}

	public final void setattachment(Attachment[] attachment) {
	    this.attachment = attachment;
	}

	public final List<Discuss> getcomment() {
	    return comment;
	}

	/**
	 * Keeps the caller's list reference; later changes to that list show here.
	 */
	public final void setcomment(List<Discuss> comment) {
	    this.comment = comment;
	}

	public final int getpraisecount() {
	    return praisecount;
	}

	/**
	 * Not range checked: whatever int is passed is kept as is.
	 */
	public final void setpraisecount(int praisecount) {
	    this.praisecount = praisecount;
	}
	


}
