/*
 * Describes a crafting recipe as fields that ModelSerializer writes out, and builds the matching
 * Bukkit recipe for a key and result item. The type decides which fields toRecipe reads:
 * ingredients for SHAPELESS, or shape with shapedIngredients for SHAPED; the other kind's fields
 * are ignored.
 */
package fr.quariria.core.plugin.craft;

import fr.quariria.np.core.utils.YamlComment;
import fr.quariria.np.core.utils.serializer.ModelSerializer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;

import tools.jackson.databind.annotation.JsonSerialize;

@JsonSerialize(using = ModelSerializer.class)
@Getter
@Setter
@Accessors(chain = true)
public class CraftConfig {
    @YamlComment("SHAPELESS uses 'ingredients', SHAPED uses 'shape' and 'shapedIngredients'")
    private CraftType type;

    @YamlComment("Used when type is SHAPELESS: the list of required ingredients, order doesn't matter")
    private List<CraftIngredient> ingredients;

    @YamlComment({
            "Used when type is SHAPED: up to 3 rows of up to 3 characters describing the crafting grid",
            "Each character must either be a space (empty slot) or a key from 'shapedIngredients'"
    })
    private List<String> shape;

    @YamlComment("Used when type is SHAPED: maps each character from 'shape' to the ingredient it represents")
    private Map<Character, CraftIngredient> shapedIngredients;

    /**
     * Defaults to an empty shapeless recipe with all three collections allocated, so a config
     * built without arguments holds no null fields.
     */
    public CraftConfig() {
        this.type = CraftType.SHAPELESS;
        this.ingredients = new ArrayList<>();
        this.shape = new ArrayList<>();
        this.shapedIngredients = new LinkedHashMap<>();
    }

    /**
     * Keeps the given list itself, not a copy; shape and shapedIngredients start empty, so this
     * form suits SHAPELESS unless they are set afterwards.
     */
    public CraftConfig(final CraftType type, final List<CraftIngredient> ingredients) {
        this.shape = new ArrayList<>();
        this.shapedIngredients = new LinkedHashMap<>();
        this.type = type;
        this.ingredients = ingredients;
    }

    public Recipe toRecipe(final NamespacedKey key, final ItemStack result) {
        return switch (type) {
            case SHAPELESS -> {
                final ShapelessRecipe recipe = new ShapelessRecipe(key, result);
                // Passing the amount as a count adds the material that many times, so an amount of
                // 2 needs two of that item in the grid.
                this.ingredients.forEach(ingredient -> recipe.addIngredient(ingredient.getAmount(), ingredient.getMaterial()));
                yield recipe;
            }
            case SHAPED -> {
                final ShapedRecipe recipe = new ShapedRecipe(key, result);
                // The rows must be set before the ingredients, because setIngredient only accepts
                // characters that appear in the shape; each ingredient's amount is not used here.
                recipe.shape(this.shape.toArray(new String[0]));
                this.shapedIngredients.forEach((character, ingredient) -> recipe.setIngredient(character, ingredient.getMaterial()));
                yield recipe;
            }
        };
    }
}
