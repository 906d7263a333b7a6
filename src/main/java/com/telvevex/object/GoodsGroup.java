/*
 * Plain holder naming a group and its goods list; the list starts null.
 */
package com.telvevex.object;

import java.util.ArrayList;

public class GoodsGroup {
    public String groupId;
    public String groupName;
    public ArrayList<GoodsItem> goods;
}
