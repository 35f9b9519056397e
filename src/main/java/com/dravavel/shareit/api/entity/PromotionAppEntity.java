/*
 * Fieldless type held in FeaturesEntity.promotion_app; fastjson writes it as an empty object.
 */
package com.dravavel.shareit.api.entity;

public class PromotionAppEntity {
}
