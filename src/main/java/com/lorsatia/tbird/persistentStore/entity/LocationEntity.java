/*
 * Empty entity class bound to the location table by its annotation.
 */
package com.lorsatia.tbird.persistentStore.entity;

import com.lorsatia.tbird.persistentStore.annotation.Table;

@Table(name = "location")
public final class LocationEntity {
}
