package cn.quavilix.images.json;

import org.json.simple.JSONAware;
import org.json.simple.JSONObject;

/**
 * This class is used to show an image folder entry
 */
public final class ImageItem implements JSONAware {

    public String id = "-1";//main key

    public String title = "-1";

    public String num = "-1";//the number of the photos under this folder

    public String url = "-1";

    public String sdPt = "-1";//sd card physic path


    /**
     * Same hand-built form as ImageInfo, with short keys and "sd_pt" for the card path. Every
     * value is written as a quoted string.
     */
    public String toJSONString() {
        final StringBuffer sb = new StringBuffer("");
        sb.append("{");
        // Appending "" turns a null id into the text "null" before escaping. Only id and num get
        // this; title, url and sdPt are passed as they are.
        sb.append("\"id\"").append(":").append("\"" + JSONObject.escape(id + "") + "\"");
        sb.append(",");
        sb.append("\"tt\"").append(":").append("\"" + JSONObject.escape(title) + "\"");
        sb.append(",");
        sb.append("\"num\"").append(":").append("\"" + JSONObject.escape(num + "") + "\"");
        sb.append(",");
        sb.append("\"url\"").append(":").append("\"" + JSONObject.escape(url) + "\"");
        sb.append(",");
        sb.append("\"sd_pt\"").append(":").append("\"" + JSONObject.escape(sdPt) + "\"");
        sb.append("}");
        return sb.toString().trim();
    }

    @Override
    public String toString() {
        return toJSONString();
    }
}
