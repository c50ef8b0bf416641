// Stand-in for the Hyphenate chat SDK, keeping each user's conversations in a JSON file in the app's
// files dir instead of on a server.
package com.hyphenate.chat;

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

    private synchronized Map<String, EMConversation> load() {
        File f = file();
        if (Objects.equals(f, loadedFile)) {
            return conversations;
        }
        loadedFile = f;
        conversations.clear();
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
                    conversations.put(id, c);
                }
            } catch (IOException | JSONException e) {
                Log.e(TAG, "load " + f, e);
            }
        }
        return conversations;
    }

    private void save() {
        File f = file();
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

    public synchronized Map<String, EMConversation> getAllConversations() {
        return new LinkedHashMap<>(load());
    }

    public synchronized EMConversation getConversation(String id) {
        return load().get(id);
    }

    public void sendMessage(EMMessage message) {
        synchronized (this) {
            EMConversation c = load().get(message.getTo());
            if (c == null) {
                c = new EMConversation(message.getTo());
                conversations.put(c.conversationId(), c);
            }
            c.messages.add(message);
            save();
        }
        for (EMMessageListener l : new ArrayList<>(listeners)) {
            l.onMessageDelivered(Collections.singletonList(message));
        }
    }

    public void addMessageListener(EMMessageListener listener) {
        listeners.add(listener);
    }
}
