// Stand-in for Android's SAX parser factory (org.apache.harmony.xml.parsers.SAXParserFactoryImpl), whose
// native parser can't run on the JVM. On the platform, a parser from SAXParserFactory.newInstance()
// processes namespaces unless a caller turns them off, so handlers get element names as local names
// (com.hm.scom.BaseParser and its subclasses rely on it); the JVM's default parser does not. This
// factory gives the JVM's parser with the platform's default. Registered in
// META-INF/services/javax.xml.parsers.SAXParserFactory.
package xmlhost;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.validation.Schema;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

public class PlatformSAXParserFactory extends SAXParserFactory {
    private final SAXParserFactory mDelegate = SAXParserFactory.newDefaultInstance();

    public PlatformSAXParserFactory() {
        mDelegate.setNamespaceAware(true);
    }

    @Override
    public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
        return mDelegate.newSAXParser();
    }

    @Override
    public void setNamespaceAware(boolean awareness) {
        mDelegate.setNamespaceAware(awareness);
    }

    @Override
    public boolean isNamespaceAware() {
        return mDelegate.isNamespaceAware();
    }

    @Override
    public void setValidating(boolean validating) {
        mDelegate.setValidating(validating);
    }

    @Override
    public boolean isValidating() {
        return mDelegate.isValidating();
    }

    @Override
    public void setFeature(String name, boolean value)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        mDelegate.setFeature(name, value);
    }

    @Override
    public boolean getFeature(String name)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        return mDelegate.getFeature(name);
    }

    @Override
    public void setSchema(Schema schema) {
        mDelegate.setSchema(schema);
    }

    @Override
    public Schema getSchema() {
        return mDelegate.getSchema();
    }

    @Override
    public void setXIncludeAware(boolean state) {
        mDelegate.setXIncludeAware(state);
    }

    @Override
    public boolean isXIncludeAware() {
        return mDelegate.isXIncludeAware();
    }
}
