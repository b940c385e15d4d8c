// Stand-in for the maker's photo picker library (com.brabevel.yychosesdk): one picked photo, held
// as a readable file.
package com.brabevel.yychosesdk.models.album.entity;

public class Photo {
    public String path;
}
