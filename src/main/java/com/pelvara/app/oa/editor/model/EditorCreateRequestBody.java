/*
 * Builds the request payload for creating an editor file: a name, a type string, an int share type
 * and two string lists. The fields are set on a Builder that only newBuilder creates, and build()
 * copies them into a new body.
 */
package com.pelvara.app.oa.editor.model;

import com.facebook.common.internal.DoNotStrip;

import java.util.List;

@DoNotStrip
public class EditorCreateRequestBody {

    String name;
    int shareType;

    /**
     * Only references are copied, so the lists stay shared with the builder and with whoever
     * passed them in.
     */
    private EditorCreateRequestBody(Builder builder) {
        name = builder.name;
        collators = builder.collators;
        readableUsers = builder.readableUsers;
        type = builder.type;
        shareType = builder.shareType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    List<String> collators;
    List<String> readableUsers;
    String type;

    public static final class Builder {
        private String name;
        private List<String> collators;
        private List<String> readableUsers;
        private String type;
        /**
         * If it is never set, shareType stays 0 and the object fields stay null in the built body.
         */
        private int shareType;

        private Builder() {
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder collators(List<String> val) {
            collators = val;
            return this;
        }

        public Builder readableUsers(List<String> val) {
            readableUsers = val;
            return this;
        }

        public Builder type(String val) {
            type = val;
            return this;
        }

        public Builder shareType(int val) {
            shareType = val;
            return this;
        }

        public EditorCreateRequestBody build() {
            return new EditorCreateRequestBody(this);
        }
    }
}
