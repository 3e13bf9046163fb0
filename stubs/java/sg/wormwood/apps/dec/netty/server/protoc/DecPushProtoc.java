// Stand-in for the push protocol classes (vendor/private, protobuf-generated; not served): the result code
// and the pushed message, with a byte-string holder for the content.
package sg.wormwood.apps.dec.netty.server.protoc;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class DecPushProtoc {
    private DecPushProtoc() {
    }

    public enum ResultCode { SUCCESS, FAILED }

    /** Immutable bytes, like protobuf's ByteString. */
    public static final class ByteString {
        private final byte[] bytes;

        private ByteString(byte[] bytes) {
            this.bytes = bytes.clone();
        }

        public static ByteString copyFrom(byte[] bytes) { return new ByteString(bytes); }
        public static ByteString copyFromUtf8(String text) { return new ByteString(text.getBytes(StandardCharsets.UTF_8)); }
        public byte[] toByteArray() { return bytes.clone(); }
        public String toString(String charsetName) { return new String(bytes, Charset.forName(charsetName)); }
        public String toStringUtf8() { return toString("UTF-8"); }
        @Override public String toString() { return "ByteString[" + bytes.length + "]"; }
    }

    public static final class PushMessage {
        private final String msgId;
        private final int messageType;
        private final String title;
        private final ByteString content;

        private PushMessage(Builder b) {
            msgId = b.msgId;
            messageType = b.messageType;
            title = b.title;
            content = b.content;
        }

        public String getMsgId() { return msgId; }
        public int getMessageType() { return messageType; }
        public String getTitle() { return title; }
        public ByteString getContent() { return content; }

        public static Builder newBuilder() { return new Builder(); }

        @Override public String toString() {
            return "PushMessage{msgId=" + msgId + ", messageType=" + messageType + ", title=" + title + ", content=" + content.toStringUtf8() + "}";
        }

        public static final class Builder {
            private String msgId = "";
            private int messageType;
            private String title = "";
            private ByteString content = ByteString.copyFromUtf8("");

            /**
             * Null gives an empty string or empty content in this stub's setters, unlike
             * protobuf-generated builders, whose setters throw NullPointerException on null.
             */
            public Builder setMsgId(String v) { msgId = v == null ? "" : v; return this; }
            public Builder setMessageType(int v) { messageType = v; return this; }
            public Builder setTitle(String v) { title = v == null ? "" : v; return this; }
            public Builder setContent(ByteString v) { content = v == null ? ByteString.copyFromUtf8("") : v; return this; }
            public PushMessage build() { return new PushMessage(this); }
        }
    }
}
