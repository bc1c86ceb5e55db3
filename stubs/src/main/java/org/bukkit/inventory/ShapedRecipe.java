// Stand-in for Bukkit's ShapedRecipe (Paper is not served here): only the members NPCore and the stand-in server use.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;

public class ShapedRecipe implements Recipe {
    private final NamespacedKey key;
    private final ItemStack output;
    private String[] rows;
    private Map<Character, ItemStack> ingredients = new LinkedHashMap<>();

    public ShapedRecipe(NamespacedKey key, ItemStack result) {
        if (result.getType() == Material.AIR) throw new IllegalArgumentException("Recipe must have non-AIR result.");
        this.key = key;
        this.output = result.clone();
    }

    /** Rows of the grid (1 to 3, equal lengths of 1 to 3); each non-space character is an ingredient symbol. */
    public ShapedRecipe shape(String... shape) {
        if (shape == null || shape.length < 1 || shape.length > 3) throw new IllegalArgumentException("Crafting recipes should be 1, 2 or 3 rows");
        int width = -1;
        for (String row : shape) {
            if (row == null || row.isEmpty() || row.length() > 3) throw new IllegalArgumentException("Crafting rows should be 1, 2, or 3 characters, not " + row);
            if (width >= 0 && row.length() != width) throw new IllegalArgumentException("Crafting recipes must be rectangular");
            width = row.length();
        }
        Map<Character, ItemStack> newIngredients = new LinkedHashMap<>();
        for (String row : shape) {
            for (char c : row.toCharArray()) {
                if (c != ' ') newIngredients.put(c, ingredients.get(c));
            }
        }
        this.ingredients = newIngredients;
        this.rows = shape.clone();
        return this;
    }

    public ShapedRecipe setIngredient(char key, Material ingredient) {
        if (!ingredients.containsKey(key)) throw new IllegalArgumentException("Symbol does not appear in the shape: " + key);
        // Stored as a plain ItemStack; Bukkit wraps the material in a RecipeChoice.
        ingredients.put(key, new ItemStack(ingredient));
        return this;
    }

    /**
     * Gives an empty array before shape() is called; Bukkit clones the unset rows and throws
     * NullPointerException.
     */
    public String[] getShape() { return rows == null ? new String[0] : rows.clone(); }

    public Map<Character, ItemStack> getIngredientMap() {
        Map<Character, ItemStack> copy = new HashMap<>();
        ingredients.forEach((c, item) -> copy.put(c, item == null ? null : item.clone()));
        return copy;
    }

    public NamespacedKey getKey() { return key; }

    @Override
    public ItemStack getResult() { return output.clone(); }
}
