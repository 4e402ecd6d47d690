/*
 * Mutable record of a reading position. It holds the asset file, a search match range, a scroll
 * offset, a bookmark's name and id, the search text, and a type code saying how the page was
 * reached.
 */
package ru.galnerex.potrm_016;

public class Document {
    public static final int TYPE_FINDED = 0;

    public static final int TYPE_OPENED = 1;

    public static final int TYPE_NOT = 2;
    public static final int TYPE_RESULTS = 3;

    public static final int TYPE_BOOKMARK = 4;
    public static final int TYPE_BOOKMARK_MENU = 5;


    public String fileName;
    public String bookmarkName;
    public int matchPosTextStart;
    public int matchPosTextEnd;
    public int indexOf = 0;
    public int id;
    public String searchText;
    /**
     * A new document counts as not opened.
     */
    public int type = TYPE_NOT;

    public Document() {
    }

    /**
     * Copies every field, so later edits to the original do not show in the copy.
     */
    public Document(Document nd) {
        fileName = nd.fileName;
        bookmarkName = nd.bookmarkName;
        id = nd.id;
        matchPosTextStart = nd.matchPosTextStart;
        matchPosTextEnd = nd.matchPosTextEnd;
        indexOf = nd.indexOf;
        searchText = nd.searchText;
        type = nd.type;
    }
}
