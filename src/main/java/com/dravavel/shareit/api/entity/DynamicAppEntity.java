/*
 * Fieldless type held in FeaturesEntity.dynamic_app; fastjson writes an instance as an empty
 * object.
 */
package com.dravavel.shareit.api.entity;

public class DynamicAppEntity {
}
