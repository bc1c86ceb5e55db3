/*
 * Per-player login and logout times in milliseconds, keyed by UUID; zero means no time recorded
 * yet.
 */
package fr.quariria.core.plugin.data;

import java.util.UUID;

import lombok.Getter;
import lombok.experimental.Accessors;

@Getter
@Accessors(chain = true)
public class PlayerCoreData extends AbstractModuleData<UUID> {
    private long lastLogin;
    private long lastLogout;

    /**
     * Returns PlayerCoreData, not the base type, so chained calls keep the subclass.
     */
    public PlayerCoreData setLastLogin(long lastLogin) {
        this.lastLogin = lastLogin;
        return this;
    }

    public PlayerCoreData setLastLogout(long lastLogout) {
        this.lastLogout = lastLogout;
        return this;
    }
}
