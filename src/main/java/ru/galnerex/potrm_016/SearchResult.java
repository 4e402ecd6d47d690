/*
 * One search hit: a snippet, the match range in the tagged file text, the page title and the file
 * name, all set together by addMatch.
 */
package ru.galnerex.potrm_016;

public class SearchResult {
    public String textWithMatch;
    public int matchPosTextStart;
    public int matchPosTextEnd;
    public String header;
    public String fileName;

    public void addMatch(int start, int end, String twm, String hd, String fn) {
        textWithMatch = twm;
        matchPosTextStart = start;
        matchPosTextEnd = end;
        header = hd;
        fileName = fn;
    }

}
