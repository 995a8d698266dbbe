/*
 * Joins a parameter map into a form-encoded body.
 */
package garmevik.jedigames.platform;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 请求参数转为表单格式 k=v&k=v，值做 URL 编码，空值发送为空串
 */
public class GarmeVikMap2String {
    public static String mapToString(Map<String, Object> map) {
        StringBuilder sb = new StringBuilder();
        try {
            // Pairs follow the map's own iteration order, and keys are not encoded.
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                Object value = entry.getValue();
                sb.append(entry.getKey()).append('=')
                        .append(URLEncoder.encode(value == null ? "" : String.valueOf(value), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
