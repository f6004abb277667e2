package com.dranetec.lib.internal.consumer.view;

/**
 * Type of DraneTecMapAdapter's mapUpdateInterface field.
 */
public interface MapUpdateInterface {
}
