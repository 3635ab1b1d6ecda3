/*
 * Integer codes for permission groups, checked only at compile time because of SOURCE retention.
 * PermissionHelper.map turns each code into a manifest permission string.
 */
package cn.kf.newsclient.util.permission;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * @describe：权限code
 */

@Retention(RetentionPolicy.SOURCE)
public @interface Permission {
    int STORAGE = 0xFF01;
    int PHONE_STATE = 0xFF02;
    int LOCATION = 0xFF03;
    int MICROPHONE = 0xFF04;
    int SMS = 0xFF05;
    int SENSORS = 0xFF06;
    int CONTACTS = 0xFF07;
    int CAMERA = 0xFF08;
    int CALENDAR = 0xFF09;
    int MEDIA_AUDIO = 0xFF10;
    int MEDIA_VIDEO = 0xFF11;
    int MEDIA_IMAGES = 0xFF12;
}
