/*
 * Lists the tools the app offers. Each constant carries a display name, detail text, icon
 * drawable, a flag named neeChosePng and an activity class to open. The five constants with the
 * flag true have a null class, and the three with it false name their activity. The setters change
 * fields on the shared constant, so any change is seen everywhere that reads it for the rest of
 * the process.
 */
package com.alvenor.mlwaterimg.Activity;

import com.alvenor.mlwaterimg.R;

public enum ToolTypeEnum {

    Water("添加水印", "", R.drawable.l_water, true, null),
    Scan("文档扫描", "", R.drawable.a_scan, true, null),
    RemoveWater("水印擦除", "", R.drawable.r_water, true, null),
    Filter("图片滤镜", "", R.drawable.a_filter, true, null),
    DocRight("文档矫正", "", R.drawable.a_right, true, null),
    /**
     * Its toString, the constant name "Rotate", is part of the history keys built in
     * ToolRotateActivity. Renaming the constant would stop older records from matching.
     */
    Rotate("批量旋转", "", R.drawable.l_rotate, false, ToolRotateActivity.class),
    Press("批量压缩", "", R.drawable.l_press, false, ToolPressListActivity.class),
    Long("长图合并", "", R.drawable.l_long, false, ToolLongPngActivity.class),
    ;

    public String getName() {
        return name;
    }

    public String getDetail() {
        return detail;
    }

    public int getImg() {
        return img;
    }

    /**
     * Enum constants are single shared instances, so this rename applies to every screen that
     * reads this tool.
     */
    public void setName(String name) {
        this.name = name;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setImg(int img) {
        this.img = img;
    }

    private String name;
    private String detail;
    private int img;
    private boolean neeChosePng;

    public boolean isNeeChosePng() {
        return neeChosePng;
    }

    public void setNeeChosePng(boolean neeChosePng) {
        this.neeChosePng = neeChosePng;
    }

    public Class<?> getCls() {
        return cls;
    }

    public void setCls(Class<?> cls) {
        this.cls = cls;
    }

    private Class<?> cls;

    ToolTypeEnum(String name, String detail, int img, boolean neeChosePng, Class<?> cls) {
        this.name = name;
        this.detail = detail;
        this.img = img;
        this.neeChosePng = neeChosePng;
        this.cls = cls;
    }
}
