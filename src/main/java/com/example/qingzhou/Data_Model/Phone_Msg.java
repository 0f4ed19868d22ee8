/*
 * Carries device identifiers and screen dimensions, defaulting to empty or zero.
 */
package com.example.qingzhou.Data_Model;

import lombok.Data;

@Data
public class Phone_Msg {
    private String UUID="";
   private String AndroidID="";
   private int Screet_Width=0;
   private int Screet_heigth=0;
}
