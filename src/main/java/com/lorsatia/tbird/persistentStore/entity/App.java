/*
 * Entity for a row of the app table, with an equality rule that compares content until both sides
 * carry a nonzero id.
 */
package com.lorsatia.tbird.persistentStore.entity;

import com.lorsatia.tbird.persistentStore.annotation.Column;
import com.lorsatia.tbird.persistentStore.annotation.Table;

@Table(name = "app")
public class App {
    @Column(name = "id", primaryKey = true)
    public int id;

    @Column(name = "package_name")
    public String packageName;

    @Column(name = "uid")
    public int uid;

    @Column(name = "display_name")
    public String displayName;

    @Column(name = "is_launcher")
    private boolean launcher;

    @Override
    public boolean equals(Object other) {
        boolean result = false;
        if (other != null && other instanceof App) {
            App otherData = (App) other;
            // When either id is 0 (the int default before one is assigned), apps match on package
            // name, uid and launcher flag. For example, two copies of the same package and uid
            // with id 0 are equal.
            if (id == 0 || otherData.id == 0) {
                result = packageName.equals(otherData.packageName) && uid == otherData.uid
                        && launcher == otherData.launcher;
            } else {
                result = id == otherData.id;
            }
        }
        return result;
    }
}
