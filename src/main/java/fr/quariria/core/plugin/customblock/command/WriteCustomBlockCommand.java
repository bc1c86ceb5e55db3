/*
 * Assigns a custom block type, given as namespace:id, to the block the player is looking at within
 * six blocks. The argument is checked before the target is looked up, so bad input is reported
 * wherever the player aims. It is then split into namespace and id and wrapped in a single ADD
 * operation at the target's coordinates. That operation is handed to CustomBlockManager for the
 * target block's world, and a success message echoes the type and position.
 */
package fr.quariria.core.plugin.customblock.command;

import fr.quariria.core.plugin.command.AbstractCommand;
import fr.quariria.core.plugin.command.AllowSender;
import fr.quariria.core.plugin.command.ArgumentsCommand;
import fr.quariria.core.plugin.command.ArgumentsCommandType;
import fr.quariria.core.plugin.customblock.CustomBlockManager;
import fr.quariria.core.plugin.utils.ComponentUtils;
import fr.quariria.core.plugin.utils.PlatformUtils;
import fr.quariria.np.core.channel.customblock.CustomBlockChannelData;
import fr.quariria.np.core.channel.customblock.CustomBlockData;
import fr.quariria.np.core.channel.customblock.CustomBlockOperation;
import fr.quariria.np.core.channel.customblock.CustomBlockType;

import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;

import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class WriteCustomBlockCommand extends AbstractCommand {

  private static final int MAX_DISTANCE = 6;

  public WriteCustomBlockCommand() {
    super(
        "npcore",
        List.of("customblock", "write"),
        List.of(new ArgumentsCommand("namespace:id", ArgumentsCommandType.REQUIRED, String.class)),
        "quariria.core.admin",
        AllowSender.PLAYER
    );
  }

  @Override
  public boolean execute(CommandSender sender, Command command, String label, String[] args) {
    Player player = (Player) sender;
    String raw = args[2];
    int separator = raw.indexOf(':');

    // Rejects input with no colon (indexOf gives -1), a leading colon (0) or a trailing colon, so
    // both halves are non-empty: "stone", ":stone" and "mod:" fail, while "mod:stone" passes.
    if (separator <= 0 || separator == raw.length() - 1) {
      PlatformUtils.send(player, ComponentUtils.translate(
          "quariria-project.plugin-core.customblock.write.invalid-format",
          player,
          Map.of("input", Component.text(raw))
      ));
      return true;
    }

    // Same six-block reach as the target subcommand; null means nothing was hit in range, and
    // nothing is written.
    Block block = player.getTargetBlockExact(MAX_DISTANCE);
    if (block == null) {
      PlatformUtils.send(player, ComponentUtils.translate("quariria-project.plugin-core.customblock.target.not-looking", player));
      return true;
    }

    // Splits at the first colon only, so "mod:a:b" yields namespace "mod" and id "a:b".
    String namespace = raw.substring(0, separator);
    String id = raw.substring(separator + 1);
    CustomBlockData data = new CustomBlockData()
        .setOperation(CustomBlockOperation.ADD)
        .setX(block.getX())
        .setY(block.getY())
        .setZ(block.getZ())
        .setType(CustomBlockType.of(namespace, id));

    // The target block's world is used, matching the coordinates taken from that same block.
    CustomBlockManager.editCustomBlockData(
        block.getWorld(),
        new CustomBlockChannelData()
            .setRefresh(false)
            .setCustomBlockData(List.of(data))
    );

    PlatformUtils.send(player, ComponentUtils.translate(
        "quariria-project.plugin-core.customblock.write.success",
        player,
        Map.of(
            "namespace", Component.text(namespace),
            "id", Component.text(id),
            "x", Component.text(block.getX()),
            "y", Component.text(block.getY()),
            "z", Component.text(block.getZ())
        )
    ));
    return true;
  }
}
