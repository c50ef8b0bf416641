// Stand-in for the Hyphenate chat SDK, keeping conversations on the device.
package com.hyphenate.chat;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class EMMessage {
    private final String msgId, from, to;
    private final long msgTime;
    private final EMTextMessageBody body;

    private EMMessage(String msgId, String from, String to, long msgTime, String text) {
        this.msgId = msgId;
        this.from = from;
        this.to = to;
        this.msgTime = msgTime;
        body = new EMTextMessageBody(text);
    }

    public static EMMessage createTxtSendMessage(String text, String toUser) {
        return new EMMessage(UUID.randomUUID().toString(), EMClient.getInstance().getCurrentUser(), toUser,
                System.currentTimeMillis(), text);
    }

    static EMMessage fromJson(JSONObject o) {
        return new EMMessage(o.optString("id"), o.optString("from"), o.optString("to"), o.optLong("time"), o.optString("text"));
    }

    JSONObject toJson() throws JSONException {
        return new JSONObject().put("id", msgId).put("from", from).put("to", to).put("time", msgTime)
                .put("text", body.getMessage());
    }

    public String getMsgId() {
        return msgId;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public long getMsgTime() {
        return msgTime;
    }

    /**
     * Typed as the text body here, whereas the SDK's getBody returns the general EMMessageBody,
     * which callers cast to the text body.
     */
    public EMTextMessageBody getBody() {
        return body;
    }
}
