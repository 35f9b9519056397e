/*
 * Fieldless type held in FeaturesEntity.sharezone; fastjson writes it as an empty object.
 */
package com.dravavel.shareit.api.entity;

public class SharezoneEntity {
}
