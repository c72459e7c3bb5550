/*
 * Holds one lecture entry: a title, a url, a date and a flagged state, all set by the constructor
 * and each changeable through its setter.
 */
package cn.miverix.mlecture.bean;

import java.util.Date;

public class LectureRecord {
    private boolean flagged;
    private String title;
    private String url;
    private String remark;
    private Date date;

    /**
     * The flag argument becomes flagged; nothing is checked, so a null title, url or date is kept
     * as given.
     */
    public LectureRecord (String title, String url, Date date, boolean flag) {
        this.flagged = flag;
        this.title = title;
        this.url = url;
        this.date = date;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public String getTitle() {
        return title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Date getDate() {
        return date;
    }

    public String getUrl() {
        return url;
    }
}
