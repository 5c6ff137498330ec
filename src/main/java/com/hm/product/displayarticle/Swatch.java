/*
 * Mutable holder for one colour option of an article: a colour, a fabric image resource, a fabric
 * URL, an article code and a castorArticleId, all strings that start as null and are set
 * independently with no checks. DisplayArticle keeps a list of these.
 */
package com.hm.product.displayarticle;

public class Swatch {
    private String colour = null;
    private String fabricImageResource = null;
    private String fabricUrl = null;
    private String articleCode = null;
    private String castorArticleId = null;

    public String getColour() {
        return colour;
    }

    public void setColour(String value) {
        colour = value;
    }

    public String getFabricImageResource() {
        return fabricImageResource;
    }

    public void setFabricImageResource(String value) {
        fabricImageResource = value;
    }

    public String getFabricUrl() {
        return fabricUrl;
    }

    public void setFabricUrl(String value) {
        fabricUrl = value;
    }

    public String getArticleCode() {
        return articleCode;
    }

    public void setArticleCode(String articleCode) {
        this.articleCode = articleCode;
    }

    public String getCastorArticleId() {
        return castorArticleId;
    }

    public void setCastorArticleId(String castorArticleId) {
        this.castorArticleId = castorArticleId;
    }

    /**
     * Uses the same layout as DisplayArticle, one field per line; null fields print as "null", and
     * the text ends with a newline, so inside a printed list each entry is followed by a line
     * break before the separator.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class Swatch {\n");

        sb.append("  colour: ").append(colour).append('\n');
        sb.append("  fabricImageResource: ").append(fabricImageResource).append('\n');
        sb.append("  fabricUrl: ").append(fabricUrl).append('\n');
        sb.append("  articleCode: ").append(articleCode).append('\n');
        sb.append("  castorArticleId: ").append(castorArticleId).append('\n');
        sb.append("}\n");
        return sb.toString();
    }
}
