/*
 * Turns one image's metadata into a JSON object string with short keys ("tt", "sz", "mt", "dt",
 * "ic"). Because the class implements JSONAware, json-simple can embed it directly when it
 * serializes larger structures.
 */
package cn.quavilix.images.json;

import android.util.Log;

import org.json.simple.JSONAware;
import org.json.simple.JSONObject;

/**
 * This class is used to show the images info
 */
public final class ImageInfo implements JSONAware {

    /**
     * Fields left unset are written as "-1", except icon, which is written as an empty string.
     */
    public String id = "-1";

    public String title = "-1";

    public String size = "-1";

    public String mimeType = "-1";

    public String date = "-1";

    public String icon = "";

    public String url = "-1";

    /**
     * Each value is emitted as a quoted, escaped JSON string, even numeric ones like size.
     */
    public String toJSONString() {
        final StringBuffer sb = new StringBuffer("");
        sb.append("{");
        sb.append("\"id\"").append(":").append("\"" + JSONObject.escape(id) + "\"");
        sb.append(",");
        sb.append("\"tt\"").append(":").append("\"" + JSONObject.escape(title) + "\"");
        sb.append(",");
        sb.append("\"sz\"").append(":").append("\"" + JSONObject.escape(size) + "\"");
        sb.append(",");
        sb.append("\"mt\"").append(":").append("\"" + JSONObject.escape(parseSubtype(mimeType)) + "\"");
        sb.append(",");
        sb.append("\"dt\"").append(":").append("\"" + JSONObject.escape(date) + "\"");
        sb.append(",");
        sb.append("\"ic\"").append(":").append("\"" + JSONObject.escape(icon) + "\"");
        sb.append(",");
        sb.append("\"url\"").append(":").append("\"" + JSONObject.escape(url) + "\"");
        sb.append("}");
        return sb.toString().trim();
    }

    /**
     * Returns the text after the first slash, so "image/jpeg" gives "jpeg". A null value or one
     * with no slash is logged and yields the literal "null".
     */
    private static String parseSubtype(String mimeType) {
        String res = "null";
        try {
            res = mimeType.split("/")[1];
        } catch (Exception e) {
            Log.e("images", "e=" + e);
        }
        return res;
    }

    @Override
    public String toString() {
        return toJSONString();
    }
}
