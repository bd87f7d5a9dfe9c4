/*
 * Holds groups of Found entries and can build a fixed default set: defaultGroups asks
 * defaultFoundByIndex for indexes 0 to 3 and wraps each returned list in a Group.
 */
package com.pelverix.model.resp;

import com.pelverix.model.Found;
import com.pelverix.model.bookdetail.Land;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LstFoundConfig implements Serializable{
    private static final long serialVersionUID = 1L;
    private List<Group> configs;

    public List<Group> getConfigs() {
        return configs;
    }

    public void setConfigs(List<Group> configs) {
        this.configs = configs;
    }

    /**
     * Always returns four groups, holding one, one, two and one entries; index 3 reaches the
     * default branch of defaultFoundByIndex.
     */
    public static List<Group> defaultGroups(){
        List<Group> groups=new ArrayList<>(4);
        for (int i=0;i<4;i++){
            groups.add(new Group(defaultFoundByIndex(i)));
        }
        return groups;
    }

    /**
     * Returns a new mutable list on every call; any index other than 0, 1 or 2, including
     * negatives, yields the single default entry.
     */
    public static List<Found> defaultFoundByIndex(int index){
        List<Found> founds = new ArrayList<>();
        switch (index){
            case 0:
                founds.add(new Found("书单", "", "打包精彩", new Land(24)));
                break;
            case 1:
                founds.add(new Found("VIP专区","","VIP免费畅读",new Land(17)));
                break;
            case 2:
                founds.add(new Found("书评广场", "", "膜拜神评论", new Land(25)));
                founds.add(new Found("书荒互助","","小伙伴们都在这里淘书",new Land(3)));
                break;
            default:
                founds.add(new Found("扫一扫", "", "", new Land(26)));
                break;
        }
        return founds;
    }

    /**
     * Each Group nests its own list of Found entries, so configs is a list of lists.
     */
    public static class Group implements Serializable{
        private static final long serialVersionUID = 1L;

        private List<Found> groups;

        public Group(List<Found> groups) {
            this.groups = groups;
        }

        public List<Found> getGroups() {
            return groups;
        }

        public void setGroups(List<Found> groups) {
            this.groups = groups;
        }
    }
}
