/*
 * Mutable pair of a text value and an integer code.
 */
package cn.quavilix.images.json;

public final class Holder {
    public String text;
    public int code;
}
