// Stand-in for the Hyphenate chat SDK, keeping each user's conversations in a JSON file in the app's
// files dir instead of on a server; a message sent waits in the recipient's inbox file until that user
// logs in on this device.
package com.hyphenate.chat;

import android.content.Context;
import android.util.Log;

import com.hyphenate.EMMessageListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class EMChatManager {
    private static final String TAG = "EMChatManager";
    private final List<EMMessageListener> listeners = new ArrayList<>();
    private final Map<String, EMConversation> conversations = new LinkedHashMap<>();
    private File loadedFile;

    private File file() {
        EMClient client = EMClient.getInstance();
        return client.context == null || client.getCurrentUser() == null ? null
                : new File(client.context.getFilesDir(), "em_chat_" + client.getCurrentUser() + ".json");
    }

    /** What the recipient is sent while away from this device, kept until that user logs in. */
    private static File inbox(String user) {
        Context context = EMClient.getInstance().context;
        return context == null ? null : new File(context.getFilesDir(), "em_inbox_" + user + ".json");
    }

    private synchronized Map<String, EMConversation> load() {
        File f = file();
        if (Objects.equals(f, loadedFile)) {
            return conversations;
        }
        loadedFile = f;
        conversations.clear();
        read(f, conversations);
        return conversations;
    }

    private static void read(File f, Map<String, EMConversation> into) {
        if (f != null && f.exists()) {
            try {
                JSONObject all = new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
                for (Iterator<String> it = all.keys(); it.hasNext(); ) {
                    String id = it.next();
                    EMConversation c = new EMConversation(id);
                    JSONArray msgs = all.getJSONArray(id);
                    for (int i = 0; i < msgs.length(); i++) {
                        c.messages.add(EMMessage.fromJson(msgs.getJSONObject(i)));
                    }
                    into.put(id, c);
                }
            } catch (IOException | JSONException e) {
                Log.e(TAG, "load " + f, e);
            }
        }
    }

    private void save() {
        write(file(), conversations);
    }

    private static void write(File f, Map<String, EMConversation> conversations) {
        if (f == null) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(f)) {
            JSONObject all = new JSONObject();
            for (EMConversation c : conversations.values()) {
                JSONArray msgs = new JSONArray();
                for (EMMessage m : c.messages) {
                    msgs.put(m.toJson());
                }
                all.put(c.conversationId(), msgs);
            }
            out.write(all.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            Log.e(TAG, "save " + f, e);
        }
    }

    private static void add(Map<String, EMConversation> conversations, String id, EMMessage message) {
        EMConversation c = conversations.get(id);
        if (c == null) {
            c = new EMConversation(id);
            conversations.put(id, c);
        }
        c.messages.add(message);
    }

    public synchronized Map<String, EMConversation> getAllConversations() {
        return new LinkedHashMap<>(load());
    }

    public synchronized EMConversation getConversation(String id) {
        return load().get(id);
    }

    /**
     * The message is written to both files before this returns and this device's listeners hear of
     * delivery at once; the real SDK sends over the network and fires onMessageDelivered only when
     * the recipient acknowledges.
     */
    public void sendMessage(EMMessage message) {
        synchronized (this) {
            add(load(), message.getTo(), message);
            save();
            // The recipient's copy, under the sender as its conversation.
            File f = inbox(message.getTo());
            Map<String, EMConversation> inbox = new LinkedHashMap<>();
            read(f, inbox);
            add(inbox, message.getFrom(), message);
            write(f, inbox);
        }
        for (EMMessageListener l : new ArrayList<>(listeners)) {
            l.onMessageDelivered(Collections.singletonList(message));
        }
    }

    /** On login: what arrived while the user was away joins the conversations and goes to the listeners. */
    void receiveOffline() {
        List<EMMessage> received = new ArrayList<>();
        synchronized (this) {
            File f = inbox(EMClient.getInstance().getCurrentUser());
            Map<String, EMConversation> inbox = new LinkedHashMap<>();
            read(f, inbox);
            for (EMConversation c : inbox.values()) {
                for (EMMessage m : c.messages) {
                    add(load(), c.conversationId(), m);
                    received.add(m);
                }
            }
            if (received.isEmpty()) {
                return;
            }
            save();
            f.delete();
        }
        for (EMMessageListener l : new ArrayList<>(listeners)) {
            l.onMessageReceived(received);
        }
    }

    public void addMessageListener(EMMessageListener listener) {
        listeners.add(listener);
    }
}
