/*
 * Looks up the signing-block pair with CHANNEL_BLOCK_ID through ApkSigningBlockReader.findPayload,
 * decodes its bytes as UTF-8 JSON and splits the keys into a ChannelInfo. All the work happens in
 * the one static get call; the class keeps no state and has a private constructor, so it can't be
 * instantiated.
 */
package com.solsavio.walle;

import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Reads the channel info written into an APK's signing block: the pair with id 0x71777777, whose
 * value is a UTF-8 JSON object. Key "channel" is the channel; every other key is extra info.
 */
public final class ChannelReader {

    static final int CHANNEL_BLOCK_ID = 0x71777777;
    private static final String CHANNEL_KEY = "channel";

    private ChannelReader() {
    }

    /**
     * Returns the channel info of the APK, or null when the APK has no signing block or no
     * channel payload, or when it can't be read or parsed.
     */
    public static ChannelInfo get(File apkFile) {
        try {
            ApkSigningPayload payload = ApkSigningBlockReader.findPayload(apkFile, CHANNEL_BLOCK_ID);
            if (payload == null) {
                return null;
            }
            // A payload that isn't a JSON object makes this constructor throw, which ends in the
            // catch below and a null result.
            JSONObject json = new JSONObject(new String(payload.getByteBuffer(), "UTF-8"));
            String channel = null;
            // A HashMap keeps no key order, so extra info comes back in no particular order.
            Map<String, String> extraInfo = new HashMap<String, String>();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // A JSON null is kept as a Java null, so the channel or an extra key can map to
                // null.
                String value = json.isNull(key) ? null : json.getString(key);
                if (CHANNEL_KEY.equals(key)) {
                    channel = value;
                } else {
                    extraInfo.put(key, value);
                }
            }
            return new ChannelInfo(channel, extraInfo);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
