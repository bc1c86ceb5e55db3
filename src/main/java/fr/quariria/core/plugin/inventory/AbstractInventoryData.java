/*
 * Holds the slot count that refreshInventory copies on each refresh.
 */
package fr.quariria.core.plugin.inventory;

import lombok.Getter;

@Getter
public abstract class AbstractInventoryData {
    private final int size;

    protected AbstractInventoryData(int size){
        this.size = size;
    }
}
