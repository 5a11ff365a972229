package com.elretor.distribution.entities;

import java.io.Serializable;

/**
 * 首页栏目条目 (HomePageEntity's Item1..Item12 lists, from the indexapp reply). Nothing in the app
 * reads an item's fields, so it declares none: Gson skips the keys of each item. Serializable
 * like HomePageEntity, which holds it.
 */
public class ItemEntity implements Serializable {
}
