package ru.galnerex.potrm_016;

public class SearchResult {
    public String textWithMatch;
    public int matchPosTextStart;
    public int matchPosTextEnd;
    public String header;
    public String fileName;

    /**
     * Despite its name, len receives the end offset, not a length.
     */
    public void addMatch(int start, int len, String twm, String hd, String fn) {
        textWithMatch = twm;
        matchPosTextStart = start;
        matchPosTextEnd = len;
        header = hd;
        fileName = fn;
    }

}
