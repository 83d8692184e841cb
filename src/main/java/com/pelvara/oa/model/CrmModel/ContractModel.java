/*
 * Carries one contract as public fields and inherits the sortLetters and pinyin strings of
 * CrmModel. It nests a CustomerModel, an OpportunityModel and a ContactsModel, and keeps
 * attachments both as a string and as a list of MyFile.
 */
package com.pelvara.oa.model.CrmModel;

import com.pelvara.oa.dao.MyFile;
import com.pelvara.oa.model.ContactsModel;

import java.util.List;

public class ContractModel extends CrmModel {
    public long id;//主键ID

    public String customerSignedPerson;//客户签字人

    public String name;//合同名称

    public CustomerModel customer;//客户

    public OpportunityModel opportunity;//销售机会

    public long startDate;

    public long endDate;

    public double totalAmount;//合同金额

    public double discount;

    public double paidAmount;

    public double paidPercentage;//完成比例

    public String contractNum;

    public ContactsModel signedPerson;//合同签订人
    
    public long signedDate;

    public int payType;//付款方式

    public String description;//描述

    public String attachments;

    public List<MyFile> newAttachments;//附件
}
