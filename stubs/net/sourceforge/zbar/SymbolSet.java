/*
 * Stand-in for the ZBar barcode reader's result set (net.sourceforge.zbar): the symbols of the last
 * scanned image.
 */
package net.sourceforge.zbar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SymbolSet implements Iterable<Symbol> {

    private final List<Symbol> mSymbols;

    SymbolSet(List<Symbol> symbols) {
        mSymbols = new ArrayList<Symbol>(symbols);
    }

    public int size() {
        return mSymbols.size();
    }

    @Override
    public Iterator<Symbol> iterator() {
        return mSymbols.iterator();
    }
}
