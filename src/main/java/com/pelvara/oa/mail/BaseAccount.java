package com.pelvara.oa.mail;

/**
 * What the account pickers show of an account.
 */
public interface BaseAccount {
    String getEmail();

    void setEmail(String email);

    String getDescription();

    void setDescription(String description);

    String getUuid();
}
