/*
 * Serializable settings bag that keeps every option as a string in one HashMap. Typed getters
 * parse the stored text and fall back to fixed defaults when a key is absent. Setters convert
 * their values to strings and all go through setKeyValue.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.HashMap;

public class ExtraConfig implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final String KEY_SPEED="key_speed";

    public static final String KEY_SPEAKER="key_speaker";

    public static final String KEY_PUSH_ENABLE="key_push_enable";

    /**
     * setExtra may replace this map with null; the getters check for that, and setKeyValue
     * recreates an empty map before writing.
     */
    private HashMap<String, String> extra = new HashMap<>();

    public HashMap<String, String> getExtra() {
        return extra;
    }

    public void setExtra(HashMap<String, String> extra) {
        this.extra = extra;
    }



    public void setKeyValue(String key, String value) {
        if (extra == null) {
            extra = new HashMap<>();
        }
        extra.put(key, value);

    }

    public int getSpeed()
    {
        // A stored value that is not a plain integer makes Integer.parseInt throw
        // NumberFormatException; a missing key gives 50.
        if(extra!=null&&extra.containsKey(KEY_SPEED)) {
            return Integer.parseInt(extra.get(KEY_SPEED));
        }
        return 50;
    }

    public String getSpeaker()
    {
        if(extra!=null&&extra.containsKey(KEY_SPEAKER)){
            return extra.get(KEY_SPEAKER);
        }
        return "xiaoyan";
    }

    public void setSpeed(int speed)
    {
        setKeyValue(KEY_SPEED,String.valueOf(speed));
    }

    public boolean getPushEnable(){
        if(extra!=null&&extra.containsKey(KEY_PUSH_ENABLE)){
            // Boolean.valueOf yields true only for "true" in any letter case. Any other stored
            // text, null included, reads as false, while an absent key reads as true.
            return Boolean.valueOf(extra.get(KEY_PUSH_ENABLE));
        }
       return true;
    }

    public void setPushEnable(boolean enable){
        setKeyValue(KEY_PUSH_ENABLE,String.valueOf(enable));
    }

    public void setSpeaker(String speaker)
    {
        // A null speaker is stored as a null value. getSpeaker then returns null rather than the
        // default, because the key exists.
        setKeyValue(KEY_SPEAKER,speaker);
    }

}
