/*
 * Stores one search-history row for the local database: id, keyword and time. Equality and
 * hashCode use only the keyword, so two rows with the same keyword but different ids or times
 * count as equal, and hash sets or list lookups treat them as duplicates.
 */
package com.solsano.mlyx.db;

/**
 *搜索历史本地数据库Entity
 */
/**
 * Entity mapped to table "HISTORY".
 */
public class History {

    //id
    private Long id;
    //搜索关键字
    private String keywords;
    //搜索时间
    private long time;

    public History() {
    }

    public History(Long id) {
        this.id = id;
    }

    public History(Long id, String keywords, long time) {
        this.id = id;
        this.keywords = keywords;
        this.time = time;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || this.getClass() != o.getClass()) return false;
        History that = (History) o;
        // A null keyword is equal only to another null keyword, and both hash to 0.
        return keywords != null ? keywords.equals(that.keywords) : that.keywords == null;
    }

    @Override
    public int hashCode() {
        return keywords != null ? keywords.hashCode() : 0;
    }
}
