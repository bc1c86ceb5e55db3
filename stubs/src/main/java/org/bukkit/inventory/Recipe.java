// Stand-in for Bukkit's Recipe (Paper is not served here).
package org.bukkit.inventory;

public interface Recipe {
    ItemStack getResult();
}
