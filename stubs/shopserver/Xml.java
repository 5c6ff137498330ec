// Stand-in for the shop's server (not part of the app): builds the small XML answers of its parts:
// an element with its content, nested into another with raw(), or a document with the XML declaration.
package shopserver;

public final class Xml {
    private final StringBuilder out = new StringBuilder();
    private final String root;

    public Xml(String root) {
        this.root = root;
    }

    public Xml open(String tag) {
        out.append('<').append(tag).append('>');
        return this;
    }

    public Xml close(String tag) {
        out.append("</").append(tag).append('>');
        return this;
    }

    public Xml value(String tag, String value) {
        return open(tag).text(value).close(tag);
    }

    public Xml raw(String xml) {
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

    public String document() {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + this;
    }
}
