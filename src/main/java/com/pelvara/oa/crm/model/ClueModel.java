/*
 * Plain holder for a sales lead's name, industry, contact person, phone numbers and location;
 * every field is public and callers fill it directly.
 */
package com.pelvara.oa.crm.model;

public class ClueModel {
    public String name;
    public String industry;
    public String contact;
    public String mobile;
    public String phone;
    public String province;
    public String city;

    /**
     * Each field is wrapped in quotes, so a null field prints as 'null'.
     */
    @Override
    public String toString() {
        return "ClueModel{" +
                "name='" + name + '\'' +
                ", industry='" + industry + '\'' +
                ", contact='" + contact + '\'' +
                ", mobile='" + mobile + '\'' +
                ", phone='" + phone + '\'' +
                ", province='" + province + '\'' +
                ", city='" + city + '\'' +
                '}';
    }
}
