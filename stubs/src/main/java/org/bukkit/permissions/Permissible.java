// Stand-in for Bukkit's Permissible (with ServerOperator's isOp/setOp folded in): only the members NPCore and the stand-in server use.
package org.bukkit.permissions;

public interface Permissible {
    boolean hasPermission(String name);
    boolean isOp();
    void setOp(boolean value);
}
