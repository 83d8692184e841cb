/*
 * Names a stored message by account uuid, folder name and uid, with an optional Flag. It has two
 * round-trip forms: a text identity written by toIdentityString and read by the String
 * constructor, and a Parcel written by writeToParcel and read by CREATOR. Equality and hashing use
 * only the three naming fields. All fields are public and can be changed in place, for example uid
 * after the server reassigns it.
 */
package com.pelvara.oa.mail.activity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelvara.oa.mail.helper.Utility;
import com.pelvara.oa.mail.mail.Flag;
import com.pelvara.oa.mail.mail.MessagingException;

import java.util.StringTokenizer;

/**
 * Names a stored message by account, folder and uid; flag is set on it once a reply or forward
 * of it is sent.
 */
public class MessageReference implements Parcelable {
    /**
     * The parser rejects any string that does not start with this prefix.
     */
    private static final String IDENTITY_VERSION_1 = "!";
    private static final String IDENTITY_SEPARATOR = ":";

    public String accountUuid;
    public String folderName;
    public String uid;
    public Flag flag = null;

    public MessageReference() {
    }

    /**
     * Reads the form written by toIdentityString.
     */
    public MessageReference(String identity) throws MessagingException {
        // A null or empty string fails before any tokenizing.
        if (identity == null || identity.length() < 1) {
            throw new MessagingException("Null or truncated MessageReference identity.");
        }
        if (identity.startsWith(IDENTITY_VERSION_1)) {
            // The tokenizer drops the delimiters and skips empty tokens. Two adjacent colons
            // therefore yield no field, and the following tokens shift into earlier slots.
            StringTokenizer tokens = new StringTokenizer(identity.substring(IDENTITY_VERSION_1.length()),
                    IDENTITY_SEPARATOR, false);
            // Fewer than three tokens falls through to the final exception. Only a fourth token is
            // read as the flag, and any tokens after it are ignored.
            if (tokens.countTokens() >= 3) {
                accountUuid = Utility.base64Decode(tokens.nextToken());
                folderName = Utility.base64Decode(tokens.nextToken());
                uid = Utility.base64Decode(tokens.nextToken());
                if (tokens.hasMoreTokens()) {
                    String flagToken = tokens.nextToken();
                    try {
                        // valueOf needs the exact enum constant name, which is what
                        // toIdentityString writes through flag.name().
                        flag = Flag.valueOf(flagToken);
                    } catch (IllegalArgumentException e) {
                        throw new MessagingException("Could not thaw message flag '" + flagToken + "'", e);
                    }
                }
                return;
            }
        }
        // Reached both when the prefix is missing and when there are fewer than three tokens.
        throw new MessagingException("Unable to thaw message reference " + identity);
    }

    /**
     * "!" and the base64 account uuid, folder name and uid joined by ":", then the flag if any.
     */
    public String toIdentityString() {
        // With no flag this gives the prefix and three encoded fields joined by the separator.
        // With a flag set, a separator and the flag's name are added as the fourth token, which
        // the constructor reads back.
        StringBuilder refString = new StringBuilder(IDENTITY_VERSION_1)
                .append(Utility.base64Encode(accountUuid)).append(IDENTITY_SEPARATOR)
                .append(Utility.base64Encode(folderName)).append(IDENTITY_SEPARATOR)
                .append(Utility.base64Encode(uid));
        if (flag != null) {
            refString.append(IDENTITY_SEPARATOR).append(flag.name());
        }
        return refString.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MessageReference)) {
            return false;
        }
        MessageReference other = (MessageReference) o;
        // flag is left out, so two references that differ only in their flag are equal.
        return equal(accountUuid, other.accountUuid) && equal(folderName, other.folderName)
                && equal(uid, other.uid);
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, folded with the multiplier 31, so equal references
        // always hash alike.
        int result = accountUuid == null ? 0 : accountUuid.hashCode();
        result = 31 * result + (folderName == null ? 0 : folderName.hashCode());
        return 31 * result + (uid == null ? 0 : uid.hashCode());
    }

    @Override
    public String toString() {
        return "MessageReference{accountUuid='" + accountUuid + "', folderName='" + folderName
                + "', uid='" + uid + "', flag=" + flag + '}';
    }

    public static final Creator<MessageReference> CREATOR = new Creator<MessageReference>() {
        @Override
        public MessageReference createFromParcel(Parcel source) {
            MessageReference ref = new MessageReference();
            // Reads in exactly the order writeToParcel writes: uid, account uuid, folder name,
            // then the flag name or null.
            ref.uid = source.readString();
            ref.accountUuid = source.readString();
            ref.folderName = source.readString();
            String flag = source.readString();
            if (flag != null) {
                // A null string means no flag. An unknown name throws IllegalArgumentException
                // here unwrapped, whereas the String constructor wraps it in MessagingException.
                ref.flag = Flag.valueOf(flag);
            }
            return ref;
        }

        @Override
        public MessageReference[] newArray(int size) {
            return new MessageReference[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must stay in step with createFromParcel. Changing one without the other would
        // put the values into the wrong fields.
        dest.writeString(uid);
        dest.writeString(accountUuid);
        dest.writeString(folderName);
        dest.writeString(flag == null ? null : flag.name());
    }
}
