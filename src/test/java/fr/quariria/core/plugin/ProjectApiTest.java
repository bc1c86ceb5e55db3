/*
 * Exercises the core API the way another project plug-in would, one feature per test. A data
 * manager goes through create, save and delete against the YAML files. Craft configs survive a
 * YAML round trip and become Bukkit recipes. CoreItems page buttons carry their tags.
 * LocationPoint converts back to a Location. CustomFuture moves between threads, and a FAWE
 * carrier strategy is registered and then removed.
 */
package fr.quariria.core.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.quariria.core.plugin.craft.CraftConfig;
import fr.quariria.core.plugin.craft.CraftIngredient;
import fr.quariria.core.plugin.craft.CraftType;
import fr.quariria.core.plugin.customblock.fawe.CustomBlockFaweRegistry;
import fr.quariria.core.plugin.customblock.fawe.CustomBlockFaweStrategy;
import fr.quariria.core.plugin.data.DataManager;
import fr.quariria.core.plugin.data.PlayerCoreData;
import fr.quariria.core.plugin.data.PlayerCoreManager;
import fr.quariria.core.plugin.inventory.CoreItems;
import fr.quariria.core.plugin.inventory.TemplateItemConfigType;
import fr.quariria.core.plugin.utils.CustomFuture;
import fr.quariria.core.plugin.utils.LocationPoint;
import fr.quariria.core.plugin.utils.NbtUtils;
import fr.quariria.np.core.channel.customblock.CustomBlockType;
import fr.quariria.np.core.utils.NbtConstant;
import fr.quariria.np.core.utils.Utils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * What the other project plug-ins build on, used as they use it.
 */
class ProjectApiTest {

    private static TestServer server;

    @BeforeAll
    static void start() {
        server = TestServer.start(null);
    }

    @Test
    void aManagerSavesItsEditedDataAndDeletes() throws Exception {
        final PlayerCoreManager manager = DataManager.getManager(PlayerCoreData.class);
        final UUID uuid = UUID.randomUUID();
        final Path file = Path.of("plugins/QuaririaProject/PlayerCore/" + uuid + ".yml");
        final PlayerCoreData data = manager.getData(uuid);
        // Asking for data of an unknown UUID is expected to create its file once this empty sync
        // has returned.
        server.sync(() -> null);
        assertTrue(Files.exists(file));

        manager.addEdited(data.setLastLogin(42));
        // saveEdited returns how many records it saved, here 1. The file is read only after
        // another empty sync.
        assertEquals(1, manager.saveEdited());
        server.sync(() -> null);
        assertTrue(Files.readString(file).contains("lastLogin: 42"));
        // Saving must also empty the edited set.
        assertTrue(manager.getEditedData().isEmpty());

        assertTrue(manager.deleteData(uuid));
        server.sync(() -> null);
        assertFalse(Files.exists(file));
        // A second delete of the same UUID has nothing left to remove and returns false.
        assertFalse(manager.deleteData(uuid));
    }

    @Test
    void aStoredCraftConfigBuildsItsRecipes() throws Exception {
        // Row "ab" puts stone then stick, and row " a" puts a blank then stone. The config goes
        // through a YAML write and read before the recipe is built.
        final CraftConfig shaped = new CraftConfig().setType(CraftType.SHAPED).setShape(List.of("ab", " a"))
                .setShapedIngredients(Map.of('a', new CraftIngredient(Material.STONE, 1), 'b', new CraftIngredient(Material.STICK, 1)));
        final CraftConfig stored = Utils.yamlMapper.readValue(Utils.yamlMapper.writeValueAsString(shaped), CraftConfig.class);
        final ShapedRecipe recipe = (ShapedRecipe) stored.toRecipe(new NamespacedKey("quariria", "pick"), new ItemStack(Material.DIAMOND));
        assertEquals(List.of("ab", " a"), List.of(recipe.getShape()));
        // 'b' must come back as the stick after the round trip.
        assertEquals(Material.STICK, recipe.getIngredientMap().get('b').getType());

        // A single stone ingredient with amount 2 is expected to become two separate stone
        // entries.
        final ShapelessRecipe shapeless = (ShapelessRecipe) new CraftConfig(CraftType.SHAPELESS, List.of(new CraftIngredient(Material.STONE, 2)))
                .toRecipe(new NamespacedKey("quariria", "pebble"), new ItemStack(Material.DIRT));
        assertEquals(List.of(Material.STONE, Material.STONE), shapeless.getIngredientList().stream().map(ItemStack::getType).toList());
    }

    @Test
    void coreItemsCarryTheirTags() {
        final UUID viewer = UUID.randomUUID();
        final ItemStack previous = CoreItems.getPreviousItem(3, viewer, Component.text("Back"), false);
        // The previous button on page 3 is expected to carry page 2, the page it leads to.
        assertEquals(Optional.of(2), NbtUtils.getTag(previous, NbtConstant.NP_PAGE));
        assertEquals(Optional.of(true), NbtUtils.getTag(previous, NbtConstant.NP_STATIC_ITEM));
        assertEquals(Optional.of(viewer.toString()), NbtUtils.getTag(previous, NbtConstant.NP_PLAYER_ID));
        // Its material comes from the PREVIOUS_PAGE template in the core config.
        assertEquals(NPCorePlugin.getConfigCore().getInventoryItems().get(TemplateItemConfigType.PREVIOUS_PAGE).getMaterial(), previous.getType());

        // With the last argument true, the next button carries no page tag.
        assertEquals(Optional.empty(), NbtUtils.getTag(CoreItems.getNextItem(3, viewer, Component.text("Next"), true), NbtConstant.NP_PAGE));
    }

    @Test
    void aLocationPointComesBackInItsWorldOnly() {
        final LocationPoint point = LocationPoint.from(new Location(server.world("world"), 1.5, 64, -2.5, 90, 10));
        // Coordinates, yaw and pitch must all come back unchanged.
        assertEquals(new Location(server.world("world"), 1.5, 64, -2.5, 90, 10), point.toLocation());
        // With a world name that is not loaded, toLocation is expected to give null.
        assertNull(point.setWorld("nowhere").toLocation());
        assertFalse(new LocationPoint().isSet());
    }

    @Test
    void customFuturesRunEachStepOnItsThread() throws Exception {
        // The first step reads false off the main thread and the second reads true on it, giving
        // [false, true].
        final CustomFuture<List<Boolean>> threads = CustomFuture.supplyAsyncBukkit(Bukkit::isPrimaryThread)
                .bukkitSync(async -> List.of(async, Bukkit.isPrimaryThread()));
        assertEquals(List.of(false, true), threads.get(5, TimeUnit.SECONDS));

        final CustomFuture<Object> failed = CustomFuture.supplyAsyncBukkit(() -> {
            throw new IllegalStateException("boom");
        });
        // An exception thrown in the async step must surface from get as an ExecutionException.
        assertThrows(ExecutionException.class, () -> failed.get(5, TimeUnit.SECONDS));
    }

    @Test
    void theFaweRegistryFollowsItsStrategies() {
        // A strategy for the "chisel" namespace with mushroom stems as its carrier.
        CustomBlockFaweRegistry.register(new CustomBlockFaweStrategy() {
            @Override
            public String namespace() {
                return "chisel";
            }

            @Override
            public Set<Material> carrierMaterials() {
                return Set.of(Material.MUSHROOM_STEM);
            }

            @Override
            public Material resolveCarrierMaterial(final CustomBlockType type) {
                return Material.MUSHROOM_STEM;
            }
        });
        assertTrue(CustomBlockFaweRegistry.isCarrierMaterial(Material.MUSHROOM_STEM));
        // Resolution goes by namespace: "chisel" gives the mushroom stem, and any other namespace
        // gives empty.
        assertEquals(Optional.of(Material.MUSHROOM_STEM), CustomBlockFaweRegistry.resolveCarrierMaterial(CustomBlockType.of("chisel", "marble")));
        assertEquals(Optional.empty(), CustomBlockFaweRegistry.resolveCarrierMaterial(CustomBlockType.of("other", "marble")));

        // Unregistering by namespace must also drop its carrier material; this leaves the static
        // registry as it was before the test.
        CustomBlockFaweRegistry.unregister("chisel");
        assertFalse(CustomBlockFaweRegistry.isCarrierMaterial(Material.MUSHROOM_STEM));
    }
}
