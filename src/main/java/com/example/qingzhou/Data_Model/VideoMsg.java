/*
 * Groups a video's name and bitmap with the ImageView and Context used to show it; every field is
 * public and starts null.
 */
package com.example.qingzhou.Data_Model;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import lombok.Data;

@Data
public class VideoMsg {
    public ImageView imageView;
    public  Bitmap bitmap;
    public String name;
    public Context context;



}
