/*
 * An email address with an optional display name, plus converters for address lists. parse and
 * toEncodedString handle the header form, toString and toFriendly the display form, and pack and
 * unpack a compact storage form. The constructor and setPersonal both trim the name and store an
 * empty one as null. equals and hashCode compare only the address, ignoring case and the name.
 */
package com.pelvara.oa.mail.mail;

import android.text.TextUtils;

import org.apache.james.mime4j.codec.DecodeMonitor;
import org.apache.james.mime4j.codec.DecoderUtil;
import org.apache.james.mime4j.codec.EncoderUtil;

import java.util.ArrayList;
import java.util.List;

import jakarta.mail.internet.AddressException;
import jakarta.mail.internet.InternetAddress;

/**
 * An email address with an optional display name.
 */
public class Address {
    /**
     * Returned for empty input and used as the toArray template, so no new empty arrays are made.
     */
    private static final Address[] EMPTY_ADDRESS_ARRAY = new Address[0];

    private String mAddress;
    private String mPersonal;

    public Address(String address) {
        this(address, null);
    }

    public Address(String address, String personal) {
        this.mAddress = address;
        // A null or empty name becomes null, so other code only has to test for null.
        this.mPersonal = TextUtils.isEmpty(personal) ? null : personal.trim();
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        this.mAddress = address;
    }

    public String getPersonal() {
        return mPersonal;
    }

    public void setPersonal(String personal) {
        this.mPersonal = TextUtils.isEmpty(personal) ? null : personal.trim();
    }

    /**
     * Parses a header value such as "Ann <ann@example.com>, bob@example.com". Encoded words in
     * display names are decoded; unparsable input gives an empty array.
     */
    public static Address[] parse(String addressList) {
        if (TextUtils.isEmpty(addressList)) {
            return EMPTY_ADDRESS_ARRAY;
        }
        List<Address> addresses = new ArrayList<Address>();
        try {
            // The second argument false asks for lenient parsing. Entries whose address is empty
            // are left out.
            for (InternetAddress ia : InternetAddress.parseHeader(addressList, false)) {
                String personal = ia.getPersonal();
                if (personal != null) {
                    // Display names may carry RFC 2047 encoded words; these are decoded, and
                    // decoding problems are ignored silently.
                    personal = DecoderUtil.decodeEncodedWords(personal, DecodeMonitor.SILENT);
                }
                if (!TextUtils.isEmpty(ia.getAddress())) {
                    addresses.add(new Address(ia.getAddress(), personal));
                }
            }
        } catch (AddressException e) {
            // an unparsable list yields what was read so far
        }
        return addresses.toArray(EMPTY_ADDRESS_ARRAY);
    }

    /**
     * The header form: the display name is quoted and encoded when it holds non-ASCII text.
     */
    public String toEncodedString() {
        if (mPersonal == null) {
            return mAddress;
        }
        // The display name is quoted or encoded as needed for a header, and the address follows in
        // angle brackets.
        return EncoderUtil.encodeAddressDisplayName(mPersonal) + " <" + mAddress + ">";
    }

    public static String toEncodedString(Address[] addresses) {
        if (addresses == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < addresses.length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(addresses[i].toEncodedString());
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        if (mPersonal == null) {
            return mAddress;
        }
        // Quotes inside the name are escaped: the name Ann "A" gives "Ann \"A\"" <address>.
        return "\"" + mPersonal.replace("\"", "\\\"") + "\" <" + mAddress + ">";
    }

    public static String toString(Address[] addresses) {
        if (addresses == null) {
            return null;
        }
        // TextUtils.join calls each Address's toString, so names appear quoted.
        return TextUtils.join(", ", addresses);
    }

    /**
     * The display name when there is one, else the address.
     */
    public CharSequence toFriendly() {
        return mPersonal != null ? mPersonal : mAddress;
    }

    public static CharSequence toFriendly(Address[] addresses) {
        if (addresses == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < addresses.length; i++) {
            if (i > 0) {
                // Friendly lists are joined by a bare comma. An empty array gives an empty
                // builder, not null.
                sb.append(',');
            }
            sb.append(addresses[i].toFriendly());
        }
        return sb;
    }

    /**
     * Packs addresses for storage: each entry is the address, optionally followed by ";" and the
     * display name, and entries are joined by ",". Separators inside a name are escaped with "\".
     */
    public static String pack(Address[] addresses) {
        if (addresses == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < addresses.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            // Example: names "Lee, Ann" for a@x and none for b@y pack to a@x;Lee\, Ann,b@y.
            sb.append(escape(addresses[i].getAddress()));
            if (addresses[i].getPersonal() != null) {
                sb.append(';').append(escape(addresses[i].getPersonal()));
            }
        }
        return sb.toString();
    }

    /**
     * Reverses pack.
     */
    public static Address[] unpack(String addressList) {
        if (addressList == null) {
            return EMPTY_ADDRESS_ARRAY;
        }
        List<Address> addresses = new ArrayList<Address>();
        StringBuilder current = new StringBuilder();
        String address = null;
        // The loop runs one step past the end and reads a made-up ',' there, so the last entry is
        // flushed by the same branch as the others.
        for (int i = 0, len = addressList.length(); i <= len; i++) {
            char c = i < len ? addressList.charAt(i) : ',';
            // A backslash makes the next character literal. A backslash in the last position falls
            // through and is kept as text.
            if (c == '\\' && i + 1 < len) {
                current.append(addressList.charAt(++i));
            } else if (c == ';' && address == null) {
                address = current.toString();
                current.setLength(0);
            } else if (c == ',') {
                String personal = null;
                if (address == null) {
                    address = current.toString();
                } else {
                    personal = current.toString();
                }
                // Entries with an empty address are skipped, so an empty string unpacks to an
                // empty array.
                if (address.length() > 0) {
                    addresses.add(new Address(address, personal));
                }
                address = null;
                current.setLength(0);
            } else {
                current.append(c);
            }
        }
        return addresses.toArray(EMPTY_ADDRESS_ARRAY);
    }

    private static String escape(String s) {
        // Backslashes are escaped first, so the backslashes added for ',' and ';' are not doubled.
        return s.replace("\\", "\\\\").replace(",", "\\,").replace(";", "\\;");
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Address) {
            Address other = (Address) o;
            // An Address whose address is null equals no object, not even itself.
            return mAddress != null && mAddress.equalsIgnoreCase(other.mAddress);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Lowercasing keeps the hash in line with the case-insensitive equals.
        return mAddress == null ? 0 : mAddress.toLowerCase().hashCode();
    }
}
