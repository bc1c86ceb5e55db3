/*
 * Checks that the shared YAML mapper writes each field's comment lines above its key, nested beans
 * included, omits the locale field, and reads its output back to the same values; each test builds
 * its own config through config().
 */
package fr.quariria.np.core.utils.serializer;

import fr.quariria.core.plugin.data.CoreConfigData;
import fr.quariria.core.plugin.inventory.InventoryItemConfig;
import fr.quariria.core.plugin.inventory.TemplateItemConfigType;
import fr.quariria.np.core.utils.Utils;

import java.util.Locale;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ModelSerializerTest {

    /**
     * Fills top-level fields, the nested SQL bean and the enum-keyed item map, so each test can
     * find values in the YAML or read them back.
     */
    private static CoreConfigData config() {
        final CoreConfigData config = new CoreConfigData()
                .setLanguage("fr")
                .setUseSql(true)
                .setLocale(Locale.FRENCH);
        config.setUniqueDataId(1);
        config.getSqlConfig().setPort(3307);
        config.getInventoryItems().put(TemplateItemConfigType.NEXT_PAGE, new InventoryItemConfig()
                .setMaterial(Material.BLACK_STAINED_GLASS_PANE)
                .setCustomModelData(42f));
        return config;
    }

    @Test
    void yamlCarriesCommentsAboveTheirKeys() {
        final String yaml = Utils.yamlMapper.writeValueAsString(config());

        // The whole YAML is passed as the failure message, so a failed match shows what was
        // written.
        assertTrue(yaml.contains("# Default language used by all np plugin (e.g. en, fr)\nlanguage:"), yaml);
        assertTrue(yaml.contains("# Enable MySQL storage instead of local file storage\n# If false, all data will be stored locally\nuseSql:"), yaml);
        // CoreSqlConfig is a plain nested bean: its comments are written too.
        assertTrue(yaml.contains("  # MySQL server port\n  port: 3307"), yaml);
    }

    @Test
    void jsonIgnoreFieldIsLeftOut() {
        final String yaml = Utils.yamlMapper.writeValueAsString(config());

        // Only line starts are checked, so an unindented locale key fails the test while an
        // indented nested key of that name would not.
        assertFalse(yaml.lines().anyMatch(line -> line.startsWith("locale")), yaml);
    }

    @Test
    void writtenYamlReadsBack() {
        final CoreConfigData read = Utils.yamlMapper.readValue(Utils.yamlMapper.writeValueAsString(config()), CoreConfigData.class);

        assertEquals(1, read.getUniqueDataId());
        assertEquals("fr", read.getLanguage());
        assertTrue(read.isUseSql());
        assertEquals(3307, read.getSqlConfig().getPort());
        assertEquals(Material.BLACK_STAINED_GLASS_PANE, read.getInventoryItems().get(TemplateItemConfigType.NEXT_PAGE).getMaterial());
        assertEquals(42f, read.getInventoryItems().get(TemplateItemConfigType.NEXT_PAGE).getCustomModelData());
        // Key lists compared in iteration order fail on a missing, extra or reordered key; here
        // the map holds NEXT_PAGE alone.
        assertEquals(config().getInventoryItems().keySet().stream().toList(), read.getInventoryItems().keySet().stream().toList());
        // Not written, so it keeps its default.
        assertEquals(Locale.ENGLISH, read.getLocale());
    }
}
