/*
 * Loads the option label arrays for the settings screen from string-array resources and arranges
 * them into two parallel tables, CELL_TYPE and SETTING_ROW, indexed by row position. The
 * constructor chooses between alternative resource arrays and between two whole table layouts by
 * comparing the static MainProtocol.VER_CHECK and FHD_CHECK values against a literal and CNSConfig
 * constants. Those values must therefore be set before a SettingDefs is built, and later changes
 * to them do not affect an existing instance. Every field is public and is filled once in the
 * constructor, and callers read the arrays directly.
 */
package com.beltatia.w350.setting;

import android.content.Context;

import com.lanlevex.MainProtocol;
import com.lanlevex.R;

public class SettingDefs {
    /**
     * Row kind codes stored in CELL_TYPE. They are plain instance fields, so each element of
     * CELL_TYPE holds the value 0, 1 or 2 as it was when the table was built.
     */
    public int CELL_SECTION = 0;
    public int CELL_TITLE = 1;
    public int CELL_SUB = 2;
    /**
     * Row kind for each settings row. Entry i describes the same row as SETTING_ROW[i], and both
     * arrays have 34 entries when VER_CHECK is 13 and 32 otherwise.
     */
    public int[] CELL_TYPE;

    /**
     * Placeholder option list for rows that carry no selectable values, such as section and title
     * rows; every such row shares this one array instance.
     */
    public String[] EMPTY = {"", ""};

    public String[] LDWS;
    public String[] SETTING_LIST;
    public String[] RECORD_QUALITY;
    public String[] REAR_MIRROR;
    public String[] NORMAL_IMPACT_SENSITIVITY;
    public String[] VOICE_VOLUME;
    public String[] VOICE_RECORD;
    public String[] LCD_BRIGHTNESS;
    public String[] WHITE_BALANCE;
    public String[] CONTRAST;
    public String[] EXPOSURE;
    public String[] SWITCH_SCREEN;
    public String[] CRASH_EVENT_ALARM;
    public String[] PARKING_LOW_POWER;
    public String[] PARK_IMPACT_SENSITIVITY;
    public String[] PARKING_OPTIME;
    public String[] TIME_ZONE;
    public String[] VOICE_GUIDE;
    public String[] PARTITION;
    public String[] LANGUAGE;
    public String[] BITRATE;
    public String[] LED;
    public String[] ADAS;
    public String[] TIMELAPSE;
    public String[] EXTERNAL_BATTERY;
    public String[] GPS_SPEED;
    /**
     * Option labels per row, parallel to CELL_TYPE. Each entry refers to one of the arrays above,
     * so option k of row i is SETTING_ROW[i][k].
     */
    public String[][] SETTING_ROW;

    public SettingDefs(Context context){
        // All resource arrays are loaded before the tables at the end are built, because
        // SETTING_ROW captures each array reference as it stands at that point.
        if(MainProtocol.VER_CHECK == 13){
            SETTING_LIST = context.getResources().getStringArray(R.array.setting_list_F100);
        }else{
            SETTING_LIST = context.getResources().getStringArray(R.array.setting_list);
        }

        // FHD_CHECK selects one of three quality lists; any other value leaves RECORD_QUALITY
        // unassigned.
        if(MainProtocol.FHD_CHECK == CNSConfig.VIDEO_RESOLUTION_FF){
            RECORD_QUALITY = context.getResources().getStringArray(R.array.record_quality_ff);
        }else if(MainProtocol.FHD_CHECK == CNSConfig.VIDEO_RESOLUTION_FH){
            RECORD_QUALITY = context.getResources().getStringArray(R.array.record_quality);
        }else if(MainProtocol.FHD_CHECK == CNSConfig.VIDEO_RESOLUTION_HH){
            RECORD_QUALITY = context.getResources().getStringArray(R.array.record_quality_hh);
        }
        REAR_MIRROR = context.getResources().getStringArray(R.array.rear_mirror);
        NORMAL_IMPACT_SENSITIVITY = context.getResources().getStringArray(R.array.normal_impact_sensitivity);
        if(MainProtocol.VER_CHECK == 13){
            VOICE_VOLUME = context.getResources().getStringArray(R.array.voice_volume_new);
        }else{
            VOICE_VOLUME = context.getResources().getStringArray(R.array.voice_volume);
        }

        VOICE_RECORD = context.getResources().getStringArray(R.array.voice_record);
        LCD_BRIGHTNESS = context.getResources().getStringArray(R.array.lcd_brightness);
        WHITE_BALANCE = context.getResources().getStringArray(R.array.white_balance);
        CONTRAST = context.getResources().getStringArray(R.array.contrast);
        EXPOSURE = context.getResources().getStringArray(R.array.exposure);
        // The two CNSConfig version constants checked here select the v2 screen-switch list, and
        // every other VER_CHECK value gets the default list; PARKING_OPTIME below follows the same
        // rule.
        if(MainProtocol.VER_CHECK == CNSConfig.VER_R910 || MainProtocol.VER_CHECK == CNSConfig.VER_R750){
            SWITCH_SCREEN = context.getResources().getStringArray(R.array.switch_screen_v2);
        }else{
            SWITCH_SCREEN = context.getResources().getStringArray(R.array.switch_screen);
        }

        CRASH_EVENT_ALARM = context.getResources().getStringArray(R.array.crash_event_alarm);
        PARKING_LOW_POWER = context.getResources().getStringArray(R.array.parking_low_power);
        PARK_IMPACT_SENSITIVITY = context.getResources().getStringArray(R.array.park_impact_sensitivity);

        if(MainProtocol.VER_CHECK == CNSConfig.VER_R910 || MainProtocol.VER_CHECK == CNSConfig.VER_R750){
            PARKING_OPTIME = context.getResources().getStringArray(R.array.parking_optime_v2);
        }else{
            PARKING_OPTIME = context.getResources().getStringArray(R.array.parking_optime);
        }

        TIME_ZONE = context.getResources().getStringArray(R.array.time_zone);
        VOICE_GUIDE = context.getResources().getStringArray(R.array.voice_guide);
        PARTITION = context.getResources().getStringArray(R.array.partition);
        LANGUAGE = context.getResources().getStringArray(R.array.language);
        BITRATE = context.getResources().getStringArray(R.array.bitrate);
        LED = context.getResources().getStringArray(R.array.led);
        ADAS = context.getResources().getStringArray(R.array.adas);
        // TIMELAPSE is loaded only under the same condition that selects the layout which
        // references it, so the other layout never reads it.
        if(MainProtocol.VER_CHECK == 13){
            TIMELAPSE = context.getResources().getStringArray(R.array.TimeLapse);
        }
        EXTERNAL_BATTERY = context.getResources().getStringArray(R.array.battery);
        GPS_SPEED = context.getResources().getStringArray(R.array.GPSSpeed);


        // The two layouts differ from index 4 on. Here index 4 is a CELL_TITLE row paired with
        // ADAS, while in the other layout it is a CELL_SUB row paired with ADAS. This layout also
        // inserts LDWS and TIMELAPSE at indices 5 and 6, which shifts every later row by two,
        // giving 34 rows instead of 32.
        if(MainProtocol.VER_CHECK == 13){
            int type[] = {
                    CELL_SECTION, CELL_TITLE, CELL_TITLE, CELL_SECTION, CELL_TITLE, CELL_TITLE, CELL_SUB, CELL_SUB, CELL_SUB,
                    CELL_SUB, CELL_SUB, CELL_SUB, CELL_SUB, CELL_SUB, CELL_SUB, CELL_SUB, CELL_SUB, CELL_TITLE, CELL_SUB, CELL_SUB,
                    CELL_SUB, CELL_SUB, CELL_SUB, CELL_SUB, CELL_SUB, CELL_SUB, CELL_SUB, CELL_SUB, CELL_TITLE, CELL_SUB, CELL_TITLE,
                    CELL_SECTION, CELL_TITLE, CELL_TITLE
            };
            CELL_TYPE = type;

            String[][] row = {
                    EMPTY, EMPTY, EMPTY,
                    EMPTY, ADAS,
                    LDWS, TIMELAPSE, RECORD_QUALITY, BITRATE, NORMAL_IMPACT_SENSITIVITY,
                    VOICE_VOLUME, VOICE_RECORD, LCD_BRIGHTNESS, WHITE_BALANCE, CONTRAST,
                    EXPOSURE, SWITCH_SCREEN, EMPTY, CRASH_EVENT_ALARM,
                    PARKING_LOW_POWER, PARK_IMPACT_SENSITIVITY, PARKING_OPTIME, TIME_ZONE, VOICE_GUIDE,
                    LANGUAGE, LED, EXTERNAL_BATTERY, GPS_SPEED, EMPTY,
                    PARTITION, EMPTY, EMPTY, EMPTY,
                    EMPTY
            };
            SETTING_ROW = row;
        }else{
            // When editing either layout, add or remove entries in type and row together, because
            // a count mismatch pairs row kinds with the wrong option lists.
            int type[] = {
                    CELL_SECTION, CELL_TITLE, CELL_TITLE, CELL_SECTION, CELL_SUB, CELL_SUB, CELL_SUB,
                    CELL_SUB, CELL_SUB, CELL_SUB, CELL_SUB, CELL_SUB, CELL_SUB, CELL_SUB, CELL_SUB,
                    CELL_TITLE, CELL_SUB, CELL_SUB, CELL_SUB, CELL_SUB, CELL_SUB, CELL_SUB, CELL_SUB,
                    CELL_SUB, CELL_SUB, CELL_SUB, CELL_TITLE, CELL_SUB, CELL_TITLE, CELL_SECTION, CELL_TITLE,
                    CELL_TITLE
            };
            CELL_TYPE = type;

            String[][] row = {
                    EMPTY, EMPTY, EMPTY,
                    EMPTY, ADAS, RECORD_QUALITY, BITRATE, NORMAL_IMPACT_SENSITIVITY,
                    VOICE_VOLUME, VOICE_RECORD, LCD_BRIGHTNESS, WHITE_BALANCE, CONTRAST, EXPOSURE,
                    SWITCH_SCREEN, EMPTY, CRASH_EVENT_ALARM, PARKING_LOW_POWER,
                    PARK_IMPACT_SENSITIVITY, PARKING_OPTIME, TIME_ZONE, VOICE_GUIDE, LANGUAGE,
                    LED, EXTERNAL_BATTERY, GPS_SPEED, EMPTY, PARTITION,
                    EMPTY, EMPTY, EMPTY, EMPTY
            };
            SETTING_ROW = row;
        }

    }
}
