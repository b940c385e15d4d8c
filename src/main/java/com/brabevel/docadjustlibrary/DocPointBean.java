/*
 * Holds the four corners of a document quadrilateral as eight int coordinates. The constructor
 * sets them once and the getters read them; there are no setters, so moving a corner means
 * building a new instance.
 */
package com.brabevel.docadjustlibrary;

/**
 * 文档四个角点（图片像素坐标）。
 */
public class DocPointBean {

    private int leftTopX;
    private int leftTopY;
    private int rightTopX;
    private int rightTopY;
    private int leftBottomX;
    private int leftBottomY;
    private int rightBottomX;
    private int rightBottomY;

    /**
     * Arguments run top row, then bottom row, each left before right and x before y. Swapping
     * rightTop and leftBottom still compiles but crosses the shape.
     */
    public DocPointBean(int leftTopX, int leftTopY, int rightTopX, int rightTopY,
                        int leftBottomX, int leftBottomY, int rightBottomX, int rightBottomY) {
        this.leftTopX = leftTopX;
        this.leftTopY = leftTopY;
        this.rightTopX = rightTopX;
        this.rightTopY = rightTopY;
        this.leftBottomX = leftBottomX;
        this.leftBottomY = leftBottomY;
        this.rightBottomX = rightBottomX;
        this.rightBottomY = rightBottomY;
    }

    /**
     * Each getter returns its field unchanged, in the same pixel space the caller passed in.
     */
    public int getLeftTopX() {
        return leftTopX;
    }

    public int getLeftTopY() {
        return leftTopY;
    }

    public int getRightTopX() {
        return rightTopX;
    }

    public int getRightTopY() {
        return rightTopY;
    }

    public int getLeftBottomX() {
        return leftBottomX;
    }

    public int getLeftBottomY() {
        return leftBottomY;
    }

    public int getRightBottomX() {
        return rightBottomX;
    }

    public int getRightBottomY() {
        return rightBottomY;
    }
}
