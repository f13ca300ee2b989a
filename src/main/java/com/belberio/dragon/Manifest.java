package com.belberio.dragon;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        /**
         * Generated permission string; it must match the permission declared in the app manifest.
         */
        public static final String GetuiService = "getui.permission.GetuiService";
    }
}
