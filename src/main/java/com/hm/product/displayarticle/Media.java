/*
 * A plain bean of a url and a TypeEnum, both null until set. toString prints both as a multi-line
 * block.
 */
package com.hm.product.displayarticle;

/**
 * One image of an article: its url and what kind of picture it is.
 */
public class Media {

    /**
     * The kinds of picture the app tells apart.
     */
    public enum TypeEnum {
        STILL_LIFE_FRONT,
        FASHION_FRONT
    }

    /**
     * Kept as a string and passed through unchanged, with nothing here checking it.
     */
    private String url = null;
    private TypeEnum type = null;

    public String getUrl() {
        return url;
    }

    public void setUrl(String value) {
        url = value;
    }

    public TypeEnum getType() {
        return type;
    }

    public void setType(TypeEnum value) {
        type = value;
    }

    @Override
    public String toString() {
        return "class Media {\n  url: " + url + "\n  type: " + type + "\n}\n";
    }
}
