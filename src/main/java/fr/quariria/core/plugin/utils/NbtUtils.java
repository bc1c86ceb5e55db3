package fr.quariria.core.plugin.utils;

import fr.quariria.nbtapi.NBT;
import fr.quariria.np.core.utils.NbtConstant;

import java.util.Optional;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/**
 * Utilitaires pour la gestion des données NBT des items Minecraft.
 *
 * <p>Cette classe fournit des méthodes pour ajouter et récupérer des tags NBT
 * sur des {@link ItemStack}.</p>
 */
public class NbtUtils {

    /**
     * Ajoute un tag NBT à un ItemStack.
     *
     * <p>Le type de données est déterminé automatiquement par la classe définie dans le NbtConstant.
     * Types supportés : {@link String}, {@link Integer}, {@link Boolean}, {@link Double}.</p>
     *
     * @param item        L'ItemStack sur lequel ajouter le tag
     * @param nbtConstant La constante NBT contenant la clé et le type du tag
     * @param value       La valeur à associer au tag (ignoré si item est null, AIR ou amount=0)
     * @param <T>         Le type de la valeur (doit correspondre au type défini dans le NbtConstant)
     * @throws IllegalStateException Si le type n'est pas supporté
     */
    public static <T> void addTag(ItemStack item, NbtConstant<T> nbtConstant, T value) {
        // A null, AIR or zero-amount item is skipped and the value is dropped without any error.
        if (item != null && item.getType() != Material.AIR && item.getAmount() != 0) {
            NBT.modify(item, nbt -> {
                // Exact class comparison: a subclass or a primitive class such as int.class falls
                // through to the exception branch.
                Class<T> type = nbtConstant.getType();
                String key = nbtConstant.getName();
                if (type == String.class) {
                    nbt.setString(key, (String) value);
                } else if (type == Integer.class) {
                    nbt.setInteger(key, (Integer) value);
                } else if (type == Boolean.class) {
                    nbt.setBoolean(key, (Boolean) value);
                } else if (type == Double.class) {
                    nbt.setDouble(key, (Double) value);
                } else {
                    // Thrown inside the modify callback, so an unsupported type only surfaces when
                    // the item passes the check above.
                    throw new IllegalStateException("Unsupported NBT type: " + type.getSimpleName());
                }
            });
        }
    }

    
    /**
     * Vérifie si un ItemStack possède un tag NBT spécifique.
     *
     * @param item        L'ItemStack à vérifier
     * @param nbtConstant La constante NBT définissant le tag à rechercher
     * @param <T>         Le type de la valeur (non utilisé pour la vérification de présence)
     * @return true si l'item possède le tag, false sinon
     */
    public static <T> Boolean hasTag(ItemStack item, NbtConstant<T> nbtConstant) {
        // Unlike getTag, no null, AIR or zero-amount check is made before NBT.get.
        return NBT.get(item, nbt -> {
            String key = nbtConstant.getName();
            return nbt.hasTag(key);
        });
    }

    /**
     * Récupère la valeur d'un tag NBT depuis un ItemStack.
     *
     * <p>Le type de la valeur retournée est déterminé automatiquement par la classe
     * définie dans le NbtConstant. Types supportés : {@link String}, {@link Integer},
     * {@link Boolean}, {@link Double}.</p>
     *
     * @param item        L'ItemStack à examiner
     * @param nbtConstant La constante NBT contenant la clé et le type du tag
     * @param <T>         Le type de retour (doit correspondre au type défini dans le NbtConstant)
     * @return Un {@link Optional} contenant la valeur si elle existe, vide sinon
     *         (retourne toujours vide si item est null, AIR ou amount=0)
     * @throws IllegalStateException Si le type n'est pas supporté
     */
    public static <T> Optional<T> getTag(ItemStack item, NbtConstant<T> nbtConstant) {
        if (item == null || item.getType() == Material.AIR || item.getAmount() == 0) {
            return Optional.empty();
        }

        return NBT.get(item, nbt -> {
            Class<T> type = nbtConstant.getType();
            String key = nbtConstant.getName();

            // Checked first so that a missing key yields an empty Optional rather than whatever
            // the getter returns for an absent key.
            if (!nbt.hasTag(key)) {
                return Optional.empty();
            }

            Object result;
            if (type == String.class) {
                result = nbt.getString(key);
            } else if (type == Integer.class) {
                result = nbt.getInteger(key);
            } else if (type == Boolean.class) {
                result = nbt.getBoolean(key);
            } else if (type == Double.class) {
                result = nbt.getDouble(key);
            } else {
                throw new IllegalStateException("Unsupported NBT type: " + type.getSimpleName());
            }

            // ofNullable turns a null from the getter into an empty Optional instead of throwing.
            return Optional.ofNullable(type.cast(result));
        });
    }
}
