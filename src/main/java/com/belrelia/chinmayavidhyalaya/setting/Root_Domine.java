package com.belrelia.chinmayavidhyalaya.setting;

public class Root_Domine {

    /**
     * Static and non-final, so any code may reassign this base address.
     */
    public static String domine_name = "http://www.backend-server.example:3005/";


}
