/*
 * Reports which custom block, if any, is stored at the block the player is looking at within six
 * blocks. It finds the target block, then asks CustomBlockManager for the entry at that block's
 * chunk and coordinates. It stops with a single message when nothing is targeted or no entry
 * exists. Otherwise it sends a title followed by namespace, id, position and world lines.
 */
package fr.quariria.core.plugin.customblock.command;

import fr.quariria.core.plugin.command.AbstractCommand;
import fr.quariria.core.plugin.command.AllowSender;
import fr.quariria.core.plugin.customblock.CustomBlockManager;
import fr.quariria.core.plugin.utils.ComponentUtils;
import fr.quariria.core.plugin.utils.PlatformUtils;
import fr.quariria.np.core.channel.customblock.CustomBlockData;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.kyori.adventure.text.Component;

import org.bukkit.Chunk;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class TargetCustomBlockCommand extends AbstractCommand {

  /**
   * Reach in blocks passed to getTargetBlockExact; blocks farther away count as not looked at.
   */
  private static final int MAX_DISTANCE = 6;

  public TargetCustomBlockCommand() {
    super(
        "npcore",
        List.of("customblock", "target"),
        List.of(),
        "quariria.core.admin",
        AllowSender.PLAYER
    );
  }

  @Override
  public boolean execute(CommandSender sender, Command command, String label, String[] args) {
    Player player = (Player) sender;
    // getTargetBlockExact returns null when no block is hit within range, for example when aiming
    // at open sky.
    Block block = player.getTargetBlockExact(MAX_DISTANCE);
    if (block == null) {
      PlatformUtils.send(player, ComponentUtils.translate("quariria-project.plugin-core.customblock.target.not-looking", player));
      return true;
    }

    Chunk chunk = block.getChunk();
    // The lookup uses the target block's own chunk, which can differ from the chunk the player
    // stands in when aiming across a chunk border.
    Optional<CustomBlockData> customBlockData = CustomBlockManager.getCustomBlockDataAt(chunk, block.getX(), block.getY(), block.getZ());
    if (customBlockData.isEmpty()) {
      // A block with no entry still gets feedback: its material name, such as STONE, shows what
      // was actually hit.
      PlatformUtils.send(player, ComponentUtils.translate(
          "quariria-project.plugin-core.customblock.target.not-custom",
          player,
          Map.of("material", Component.text(block.getType().name()))
      ));
      return true;
    }

    CustomBlockData data = customBlockData.get();
    PlatformUtils.send(player, ComponentUtils.translate("quariria-project.plugin-core.customblock.target.title", player));
    PlatformUtils.send(player, ComponentUtils.translate(
        "quariria-project.plugin-core.customblock.target.namespace",
        player,
        Map.of("namespace", Component.text(data.getType().getNamespace()))
    ));
    PlatformUtils.send(player, ComponentUtils.translate(
        "quariria-project.plugin-core.customblock.target.id",
        player,
        Map.of("id", Component.text(data.getType().getId()))
    ));
    // The position shown is the one stored in the entry, not coordinates read again from the
    // targeted block.
    PlatformUtils.send(player, ComponentUtils.translate(
        "quariria-project.plugin-core.customblock.target.position",
        player,
        Map.of(
            "x", Component.text(data.getX()),
            "y", Component.text(data.getY()),
            "z", Component.text(data.getZ())
        )
    ));
    // The world name is taken from the same chunk the lookup used.
    PlatformUtils.send(player, ComponentUtils.translate(
        "quariria-project.plugin-core.customblock.target.world",
        player,
        Map.of("world", Component.text(chunk.getWorld().getName()))
    ));
    return true;
  }
}
