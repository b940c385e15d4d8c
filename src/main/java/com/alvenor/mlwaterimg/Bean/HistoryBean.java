/*
 * A plain record with no setters, built from a history table row by HistoryBeanSqlUtil and passed
 * to HistoryFragment as a Serializable argument.
 */
package com.alvenor.mlwaterimg.Bean;

/**
 * One history row: a result image of a tool.
 */
public class HistoryBean implements java.io.Serializable {
    /**
     * The table's row id. The constructor sets it, but no getter exposes it, so add never writes
     * it.
     */
    private Long id;
    private String historyID;
    /**
     * Must name a ToolTypeEnum constant, since HistoryFragment passes it to valueOf.
     */
    private String type;
    private String imgPathSrc;
    private String imgPathDes;
    private String remark;
    private String time;

    public HistoryBean(Long id, String historyID, String type, String imgPathSrc, String imgPathDes, String remark, String time) {
        this.id = id;
        this.historyID = historyID;
        this.type = type;
        this.imgPathSrc = imgPathSrc;
        this.imgPathDes = imgPathDes;
        this.remark = remark;
        this.time = time;
    }

    public String getHistoryID() {
        return historyID;
    }

    public String getType() {
        return type;
    }

    public String getImgPathSrc() {
        return imgPathSrc;
    }

    public String getImgPathDes() {
        return imgPathDes;
    }

    public String getRemark() {
        return remark;
    }

    public String getTime() {
        return time;
    }
}
