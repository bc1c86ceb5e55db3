/*
 * Holds the two shared Jackson mappers, JSON and YAML, each built once at class load with the same
 * setup.
 */
package fr.quariria.np.core.utils;

import fr.quariria.np.core.utils.serializer.ItemStackSerializer;

import org.bukkit.inventory.ItemStack;

import tools.jackson.databind.DeserializationFeature;
import tools.jackson.databind.json.JsonMapper;
import tools.jackson.databind.module.SimpleModule;
import tools.jackson.dataformat.yaml.YAMLMapper;

/**
 * Shared Jackson mappers. Both ignore keys a hand-edited file adds and write ItemStacks through
 * ItemStackSerializer.
 */
public final class Utils {

    /**
     * With unknown properties ignored, stray keys are dropped on read, so they are gone when the
     * object is written back.
     */
    public static final JsonMapper jsonMapper = JsonMapper.builder()
            .addModule(itemStackModule())
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
            .build();

    public static final YAMLMapper yamlMapper = YAMLMapper.builder()
            .addModule(itemStackModule())
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
            .build();

    private Utils() {}

    /**
     * Each mapper gets a new module with its own ItemStackSerializer; the two share no module
     * object.
     */
    private static SimpleModule itemStackModule() {
        return new SimpleModule("ItemStackModule").addSerializer(ItemStack.class, new ItemStackSerializer());
    }
}
