package fr.quariria.core.plugin.utils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.gson.GsonComponentSerializer;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.title.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.chat.ComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Utilitaires d'abstraction Paper / Spigot.
 *
 * <p>Détecte automatiquement l'environnement au démarrage et fournit des
 * méthodes unifiées pour les opérations susceptibles de différer entre Paper
 * et Spigot : messages Chat, kick, noms d'items, custom names, lores,
 * titles, inventaires typés et masquage des tooltips vanilla.</p>
 *
 * <p>Toutes les méthodes publiques acceptent des {@link Component} Adventure.
 * Sur Spigot, les conversions vers l'API legacy passent par
 * {@link LegacyComponentSerializer} (texte) et {@link GsonComponentSerializer}
 * (BaseComponent[]).</p>
 */
public final class PlatformUtils {

    /**
     * Evaluated once at class load. Every method below branches on this constant.
     */
    private static final boolean PAPER = detectPaper();
    /**
     * Spigot paths flatten Components to section-code text, so hover and click events are lost
     * there. Only what legacy codes can express remains.
     */
    private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.legacySection();

    private PlatformUtils() {
    }

    /**
     * @return true si l'environnement actuel est Paper
     */
    public static boolean isPaper() {
        return PAPER;
    }

    /**
     * Envoie un message Component au destinataire (Player ou ConsoleCommandSender).
     * Sur Paper, utilise {@code sendMessage(Component)} ; sur Spigot, convertit
     * en {@linkplain BaseComponent BaseComponent[]} via {@link GsonComponentSerializer}.
     */
    public static void send(CommandSender sender, Component component) {
        if (PAPER) {
            sender.sendMessage(component);
        } else {
            // The JSON round trip lets Spigot keep the events and formatting that legacy text
            // would lose.
            String json = GsonComponentSerializer.gson().serialize(component);
            BaseComponent[] bcs = ComponentSerializer.parse(json);
            sender.spigot().sendMessage(bcs);
        }
    }

    /**
     * Kick un joueur avec un message Component.
     */
    public static void kick(Player player, Component message) {
        if (PAPER) {
            player.kick(message);
        } else {
            player.kickPlayer(LEGACY.serialize(message));
        }
    }

    /**
     * Définit le display name d'un ItemMeta.
     */
    public static void setDisplayName(ItemMeta meta, Component name) {
        if (PAPER) {
            meta.displayName(name);
        } else {
            meta.setDisplayName(LEGACY.serialize(name));
        }
    }

    /**
     * Définit la lore d'un ItemMeta.
     */
    public static void setLore(ItemMeta meta, List<Component> loreLines) {
        if (PAPER) {
            meta.lore(loreLines);
        } else {
            // Stream.toList() gives an unmodifiable list to setLore.
            meta.setLore(loreLines.stream().map(LEGACY::serialize).toList());
        }
    }

    /**
     * Affiche un title au joueur.
     */
    public static void showTitle(Player player, Component title, Component subtitle, int fadeIn, int stay, int fadeOut) {
        if (PAPER) {
            // Paper takes Durations, while Spigot takes the tick values directly.
            Title.Times times = Title.Times.times(
                    ticksToDuration(fadeIn),
                    ticksToDuration(stay),
                    ticksToDuration(fadeOut)
            );
            player.showTitle(Title.title(title, subtitle, times));
        } else {
            player.sendTitle(LEGACY.serialize(title), LEGACY.serialize(subtitle), fadeIn, stay, fadeOut);
        }
    }

    private static Duration ticksToDuration(int ticks) {
        // One tick is 50 ms at 20 ticks per second, for example 20 ticks is 1000 ms. The long
        // multiply avoids int overflow.
        return Duration.ofMillis(ticks * 50L);
    }

    /**
     * Définit le custom name d'une entité.
     */
    public static void setCustomName(Entity entity, Component name) {
        if (PAPER) {
            entity.customName(name);
        } else {
            entity.setCustomName(LEGACY.serialize(name));
        }
    }

    /**
     * Crée un inventaire avec un title Component.
     * Sur Paper, l'API accepte {@code Component} directement ; sur Spigot, conversion en String.
     */
    public static Inventory createInventory(InventoryHolder holder, int slots, Component title) {
        return PAPER
                ? Bukkit.createInventory(holder, slots, title)
                : Bukkit.createInventory(holder, slots, LEGACY.serialize(title));
    }

    /**
     * Noms des flags vanilla masquant les tooltips décoratifs (enchants, attributes,
     * unbreakable, can-destroy, can-place, additional tooltip, dye, armor trim,
     * stored enchants). Le name et la lore restent affichés.
     *
     * <p>{@code HIDE_ADDITIONAL_TOOLTIP} couvre aussi potion effects, firework,
     * suspicious stew, banner pattern, etc.</p>
     */
    private static final String[] DECORATIVE_TOOLTIP_FLAG_NAMES = {
        "HIDE_ENCHANTS", "HIDE_ATTRIBUTES", "HIDE_UNBREAKABLE",
        "HIDE_DESTROYS", "HIDE_PLACED_ON", "HIDE_ADDITIONAL_TOOLTIP",
        "HIDE_DYE", "HIDE_ARMOR_TRIM", "HIDE_STORED_ENCHANTS"
    };

    /** Résout les enums {@link #DECORATIVE_TOOLTIP_FLAG_NAMES} au chargement, en
     *  ignorant silencieusement celles qui n'existent pas sur l'API courante. */
    private static final ItemFlag[] DECORATIVE_TOOLTIP_FLAGS = resolveDecorativeTooltipFlags();

    /**
     * Resolved by name so the class still loads on API versions lacking some constants. A direct
     * reference to a missing constant would fail at runtime.
     */
    private static ItemFlag[] resolveDecorativeTooltipFlags() {
        List<ItemFlag> flags = new ArrayList<>();
        // This runs during static initialization. DECORATIVE_TOOLTIP_FLAG_NAMES must stay declared
        // above DECORATIVE_TOOLTIP_FLAGS, or it would still be null here.
        for (String name : DECORATIVE_TOOLTIP_FLAG_NAMES) {
            try {
                // valueOf throws IllegalArgumentException for an unknown name, and that name is
                // skipped.
                flags.add(ItemFlag.valueOf(name));
            } catch (IllegalArgumentException ignored) {
                // Flag absent sur cette version de l'API Paper/Bukkit — OK, on le saute.
            }
        }
        // The result may be shorter than the name list, or even empty.
        return flags.toArray(new ItemFlag[0]);
    }

    /**
     * Cache les tooltips vanilla "décoratifs" (encha, attributes, unbreakable,
     * armor trim, can-place/destroy, etc.). Le name et la lore restent affichés.
     */
    public static void hideVanillaTooltips(ItemMeta meta) {
        // Only the flags resolved at load are applied, so on older APIs some decorative tooltips
        // stay visible.
        meta.addItemFlags(DECORATIVE_TOOLTIP_FLAGS);
    }

    /**
     * Détecte Paper en essayant de charger une classe spécifique à l'API Paper.
     */
    private static boolean detectPaper() {
        try {
            // A Paper-only class. Any server whose API contains it is treated as Paper.
            Class.forName("io.papermc.paper.event.packet.PlayerChunkLoadEvent");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
