/*
 * Holds the fields needed to create an editor document, assembled through a fluent Builder.
 * newBuilder() is the only public way in and the constructor is private, so every instance comes
 * from build(), which copies each Builder field across. Fields never set stay null, or 0 for
 * shareType. The lists are stored by reference, so later changes to a list passed in also show in
 * the built body.
 */
package com.pelvara.app.oa.graphite.model;

import com.facebook.common.internal.DoNotStrip;

import java.util.List;

@DoNotStrip
public class GraphiteEditorCreateRequestBody {
    String name;
    List<String> collators;
    List<String> readableUsers;
    String type;
    int shareType;


    private GraphiteEditorCreateRequestBody(Builder builder) {
        name = builder.name;
        collators = builder.collators;
        readableUsers = builder.readableUsers;
        type = builder.type;
        shareType = builder.shareType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }


    public static final class Builder {
        private String name;
        private List<String> collators;
        private List<String> readableUsers;
        private String type;
        private int shareType;

        private Builder() {
        }

        /**
         * May be called more than once. Each call makes a new body, and all of them share the same
         * list references.
         */
        public GraphiteEditorCreateRequestBody build() {
            return new GraphiteEditorCreateRequestBody(this);
        }

        public Builder collators(List<String> collators) {
            this.collators = collators;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder readableUsers(List<String> readableUsers) {
            this.readableUsers = readableUsers;
            return this;
        }


        public Builder shareType(int shareType) {
            this.shareType = shareType;
            return this;
        }

        public Builder type(String type) {
            this.type = type;
            return this;
        }
    }
}
