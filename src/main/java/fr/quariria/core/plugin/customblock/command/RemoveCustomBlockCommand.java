/*
 * Removes the custom block entry at explicit x y z coordinates in the sending player's current
 * world and confirms in chat. The three coordinates are parsed first. A single REMOVE operation
 * carrying only that position is then wrapped in channel data and handed to CustomBlockManager,
 * and the coordinates are echoed back.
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

import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;

import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class RemoveCustomBlockCommand extends AbstractCommand {

  public RemoveCustomBlockCommand() {
    super(
        "npcore",
        List.of("customblock", "remove"),
        List.of(
            new ArgumentsCommand("x", ArgumentsCommandType.REQUIRED, Integer.class),
            new ArgumentsCommand("y", ArgumentsCommandType.REQUIRED, Integer.class),
            new ArgumentsCommand("z", ArgumentsCommandType.REQUIRED, Integer.class)
        ),
        "quariria.core.admin",
        AllowSender.PLAYER
    );
  }

  @Override
  public boolean execute(CommandSender sender, Command command, String label, String[] args) {
    Player player = (Player) sender;
    int x;
    int y;
    int z;

    // The arguments after the two subcommand words are x, y and z; if any one is not an integer,
    // the missing-argument message is sent and nothing reaches the manager.
    try {
      x = Integer.parseInt(args[2]);
      y = Integer.parseInt(args[3]);
      z = Integer.parseInt(args[4]);
    } catch (NumberFormatException e) {
      PlatformUtils.send(player, ComponentUtils.translate("quariria-project.plugin-core.missing-arg", player));
      return true;
    }

    // The world comes from the sender, not from the arguments, so the same numbers point at
    // different blocks depending on where the player is.
    World world = player.getWorld();
    // A removal carries no type; the position alone identifies the entry.
    CustomBlockData removeData = new CustomBlockData()
        .setOperation(CustomBlockOperation.REMOVE)
        .setX(x)
        .setY(y)
        .setZ(z);

    CustomBlockManager.editCustomBlockData(world, new CustomBlockChannelData()
        .setRefresh(false)
        .setCustomBlockData(List.of(removeData)));

    // The confirmation repeats the parsed coordinates without first looking up whether an entry
    // existed there.
    PlatformUtils.send(player, ComponentUtils.translate(
        "quariria-project.plugin-core.customblock.chunk.removed",
        player,
        Map.of(
            "x", Component.text(x),
            "y", Component.text(y),
            "z", Component.text(z)
        )
    ));
    return true;
  }
}
