/*
 * Key-value entity for the persistent_context table, with both parts stored as strings.
 * DataTrimmer reads a report timestamp from it by key.
 */
package com.lorsatia.tbird.persistentStore.entity;

import com.lorsatia.tbird.persistentStore.annotation.Column;
import com.lorsatia.tbird.persistentStore.annotation.Table;

@Table(name = "persistent_context")
public class PersistentContext {
    @Column(name = "key")
    public String key;

    @Column(name = "value")
    public String value;

    public PersistentContext() {
    }

    public PersistentContext(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
