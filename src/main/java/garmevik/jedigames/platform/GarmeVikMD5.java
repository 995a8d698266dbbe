/*
 * Builds request signatures and lowercase hex digests. toHex is shared with
 * GarmeVikUtil.getSignMd5Str.
 */
package garmevik.jedigames.platform;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * 请求签名：非空参数按键名排序拼成 k=v&k=v，末尾接上 key=appKey，取 MD5（小写十六进制）
 */
public class GarmeVikMD5 {
    public static String md5(Map<String, Object> params, String key) {
        StringBuilder sb = new StringBuilder();
        // TreeMap orders keys by string comparison, e.g. {b=2, a=1, c=""} with key K signs
        // "a=1&b=2&key=K".
        for (Map.Entry<String, Object> entry : new TreeMap<>(params).entrySet()) {
            // The "sign" entry is skipped so a signature never covers itself. Null and empty
            // values are skipped too.
            if (entry.getValue() == null || String.valueOf(entry.getValue()).isEmpty() || entry.getKey().equals("sign")) {
                continue;
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        sb.append("key=").append(key);
        return md5(sb.toString());
    }

    public static String md5(String text) {
        try {
            return toHex(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
        } catch (Exception e) {
            // MD5 and UTF-8 are required on every Java platform, so this only wraps the checked
            // exceptions.
            throw new IllegalStateException(e);
        }
    }

    static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            // Masking makes the byte unsigned, so -1 prints as "ff" rather than a negative value.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
