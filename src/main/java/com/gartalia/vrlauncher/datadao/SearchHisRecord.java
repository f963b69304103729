package com.gartalia.vrlauncher.datadao;

/**
 * A searched word; the word is the key, so searching it again only renews its time.
 */
public class SearchHisRecord {

    /**
     * The word is the primary key, must be non-null to be stored, and identifies the record.
     */
    private String words;
    /**
     * Null when unset; it is stored as a nullable INTEGER.
     */
    private Long time;

    public SearchHisRecord() {
    }

    public SearchHisRecord(String words, Long time) {
        this.words = words;
        this.time = time;
    }

    public String getWords() {
        return words;
    }

    public void setWords(String words) {
        this.words = words;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }
}
