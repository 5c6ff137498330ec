// Stand-in for the shop's server (not part of the app): builds the small XML answers of the account pages.
package shopserver.login;

final class Xml {
    private final StringBuilder out = new StringBuilder();
    private final String root;

    Xml(String root) {
        this.root = root;
    }

    Xml open(String tag) {
        out.append('<').append(tag).append('>');
        return this;
    }

    Xml close(String tag) {
        out.append("</").append(tag).append('>');
        return this;
    }

    Xml value(String tag, String value) {
        return open(tag).text(value).close(tag);
    }

    Xml raw(String xml) {
        out.append(xml);
        return this;
    }

    private Xml text(String value) {
        if (value != null) {
            out.append(value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
        }
        return this;
    }

    /** The element without the XML declaration, for nesting. */
    @Override
    public String toString() {
        return "<" + root + ">" + out + "</" + root + ">";
    }

    String document() {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + this;
    }
}
