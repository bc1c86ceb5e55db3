package fr.quariria.core.plugin.data;

import fr.quariria.core.plugin.utils.ComponentUtils;

import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class PlayerCoreManager extends AbstractManager<PlayerCoreData, UUID> {

    public PlayerCoreManager() {
        // Directory storage with one file per UUID, eligible for SQL when useSql is on.
        super("PlayerCore", true, PlayerCoreData::new);
    }

    /**
     * Called when a player joins. Updates their last login time.
     */
    public void onPlayerJoin(UUID uuid) {
        // For an unknown player getData already creates and saves a record, so the first join
        // writes twice.
        PlayerCoreData data = getData(uuid);
        data.setLastLogin(System.currentTimeMillis());
        saveData(data);
    }

    /**
     * Called when a player quits. Updates their last logout time.
     */
    public void onPlayerQuit(UUID uuid) {
        PlayerCoreData data = getData(uuid);
        data.setLastLogout(System.currentTimeMillis());
        saveData(data);
    }

    /**
     * Returns a formatted Component describing the time since last login or logout.
     *
     * @param uuid       the player's UUID
     * @param isOnline   true to use lastLogin, false to use lastLogout
     * @param playerViewer  the player to localize the message for
     * @return a Component representing the elapsed duration
     */
    public Component getFormattedSince(UUID uuid, boolean isOnline, Player playerViewer) {
        // Looking up an unknown uuid creates and saves an empty record.
        PlayerCoreData data = getData(uuid);
        long timestamp = isOnline ? data.getLastLogin() : data.getLastLogout();

        if (timestamp == 0) {
            return ComponentUtils.translate("quariria-project.plugin-core.duration.unknown", playerViewer);
        }

        // If the clock moved back, diff is negative, and formatDuration then reports a negative
        // seconds count.
        long diff = System.currentTimeMillis() - timestamp;
        return formatDuration(diff, playerViewer);
    }
    /**
     * Converts a duration in milliseconds into a localized Component.
     */
    private Component formatDuration(long millis, Player playerViewer) {
        // Integer division truncates each unit, and only the largest non-zero unit is shown.
        // Example: 90061000 ms is 90061 s, 1501 min, 25 h and 1 day, so it is shown as 1 day.
        long seconds = millis / 1000;
        long minutes = seconds / 60;
        long hours = minutes / 60;
        long days = hours / 24;

        if (days > 0)return formatDurationUnit(days, "days", playerViewer);
        if (hours > 0)return formatDurationUnit(hours, "hours", playerViewer);
        if (minutes > 0)return formatDurationUnit(minutes, "minutes", playerViewer);
        return formatDurationUnit(seconds, "seconds", playerViewer);
    }

    /**
     * Builds a localized Component for a specific duration unit.
     */
    private Component formatDurationUnit(long value, String unit, Player playerViewer) {
        String key = "quariria-project.plugin-core.duration." + unit;
        // The suffix "s" is added only above 1, so 0 and 1 get none. The unit string selects the
        // translation key.
        String plural = value > 1 ? "s" : "";

        return ComponentUtils.translate(key, playerViewer, Map.of(
                "count", Component.text(value),
                "plural", Component.text(plural)
        ));
    }

    @Override
    public @NotNull Class<PlayerCoreData> getChildClass() {
        return PlayerCoreData.class;
    }
}
